package es.raldetec.amplus.webservice.services;

import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.services.AMPlusVersion;
import es.raldetec.amplus.data.services.ApplicationVersion;
import es.raldetec.amplus.data.services.Language;
import es.raldetec.amplus.data.services.Platform;
import es.raldetec.amplus.webservice.WebService;
import es.raldetec.amplus.webservice.objects.EnvelopeRequest;
import es.raldetec.amplus.webservice.objects.EnvelopeResponse;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.objects.WebServiceParam;
import es.raldetec.amplus.webservice.responses.AppVersionListResponse;
import es.raldetec.amplus.webservice.responses.AppVersionResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * Class to establish the apps calls of the WebService
 * 
 * 
 */
public class WSApplications extends WebService {

	/**
	 * Constructor of the class with arguments
	 * 
	 * @param url
	 *            - The url of the WebService
	 * @param namespace
	 *            - The namespace of the WebService
	 * @param contractName
	 *            - The name of the contract of the WebService
	 */
	public WSApplications(String url, String namespace, String contractName) {
		super(url, namespace, contractName);
	}

	/**
	 * Method to retrieve the applications of a user
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @return List of Appversion Objects
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public ArrayList<ApplicationVersion> getUserApplications(SecurityToken token) throws SoapException,
			ClientProtocolException, IOException {

		// The operation name passed to invoke; it must match the contract on the server side.
		String method = "GetUserApplications";
		ArrayList<ApplicationVersion> apps = new ArrayList<ApplicationVersion>();

		// The request carries no body parameters, so the empty request element is used and the
		// token travels only in the header.
		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "EmptyRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");

		// Throws before any token refresh happens, so on a fault the caller's token is left
		// untouched.
		EnvelopeResponse res = invoke(envelope, method);
		AppVersionListResponse response = new AppVersionListResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		// An empty string means the response had no usable SecurityToken header; the current token
		// is then kept as it is.
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		// The response is parsed only after the token refresh, so a token sent back by the server
		// is kept even if parsing fails.
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());
		apps = response.getAppVersions();

		return apps;
	}

	/**
	 * Method to retrieve the last full version of an application
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param minHeight
	 *            Minimum height of the app in pixels
	 * @param minWidth
	 *            Minimum width of the app in pixels
	 * @param ampVersion
	 *            The device information
	 * @param appVersion
	 *            The application information (Incomplete)
	 * @param lang
	 *            The Language to load the application in
	 * @param platform
	 *            The Platform information
	 * @return The Appversion object with the application data loaded into the object
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public ApplicationVersion getFullApplicationLatestVersion(SecurityToken token, int minHeight, int minWidth,
			AMPlusVersion ampVersion, ApplicationVersion appVersion, Language lang, Platform platform)
			throws SoapException, ClientProtocolException, IOException {

		// The operation name is spelled as the server expects it, including "Lastest"; correcting
		// it here would break the call.
		String method = "GetFullApplicationLastestVersion";
		// Data contract namespace under which the complex objects below are serialized.
		String dataContract = "http://schemas.datacontract.org/2004/07/Es.cic.AMPlus.Dto.Entities";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "AppVersionFullRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		// Integer sizes are sent as their decimal text, so 480 becomes "480".
		envelope.addParam("MINHeight", String.valueOf(minHeight));
		envelope.addParam("MINWidth", String.valueOf(minWidth));
		envelope.addObject("ampVersion", ampVersion, dataContract);
		envelope.addObject("appVersion", appVersion, dataContract);
		envelope.addObject("lang", lang, dataContract);
		envelope.addObject("platform", platform, dataContract);

		EnvelopeResponse res = invoke(envelope, method);
		AppVersionResponse response = new AppVersionResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());
		ApplicationVersion appResp = response.getAppVersion();

		return appResp;
	}

	/**
	 * Returns the header value, or "" when the header or its value is absent, so callers can test
	 * with equals("") without a null check.
	 */
	private String getNewToken(WebServiceParam param) {
		if (param == null || param.getValue() == null) {
			return "";
		} else {
			return param.getValue();
		}
	}
}
