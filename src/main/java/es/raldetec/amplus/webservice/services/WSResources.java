package es.raldetec.amplus.webservice.services;

import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.device.LanguageResourcesGroup;
import es.raldetec.amplus.data.device.ResourcesGroup;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.services.AppLayout;
import es.raldetec.amplus.data.services.ApplicationVersion;
import es.raldetec.amplus.data.services.Resource;
import es.raldetec.amplus.webservice.WebService;
import es.raldetec.amplus.webservice.objects.EnvelopeRequest;
import es.raldetec.amplus.webservice.objects.EnvelopeResponse;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.objects.WebServiceParam;
import es.raldetec.amplus.webservice.responses.ResourceListResponse;
import es.raldetec.amplus.webservice.responses.ResourcesLanguageListResponse;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Class to establish the resources calls of the WebService
 * 
 * 
 */
public class WSResources extends WebService {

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
	public WSResources(String url, String namespace, String contractName) {
		super(url, namespace, contractName);
	}

	/**
	 * Method to retrieve a resource object
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param resource
	 *            The resource object to retrieve
	 * @return A ResourcesGroup with the date and the resources received
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public ResourcesGroup getResource(SecurityToken token, Resource resource) throws SoapException,
			ClientProtocolException, IOException {

		// The operation and request element names here differ in pattern from the other methods
		// and must stay as the server defines them.
		String method = "ResourceRequest";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "GetResource");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		// Added without a data contract namespace, unlike the objects sent by the other methods.
		envelope.addObject("resource", resource);

		EnvelopeResponse res = invoke(envelope, method);

		ResourceListResponse response = new ResourceListResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		// Refreshes the token before parsing so a new token is kept even if parsing fails.
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());

		// The date of the response is kept with the resources so it can be passed as date on the
		// next request.
		ResourcesGroup resourcesGroup = new ResourcesGroup(response.getDate(), response.getResources());

		return resourcesGroup;
	}

	/**
	 * Method to retrieve the resources of an AppLayout
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param date
	 *            The date of the last update
	 * @param layout
	 *            The AppLayout to retrieve the resources
	 * @return A ResourcesGroup with the date and the resources received
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public ResourcesGroup getResourcesAppLayout(SecurityToken token, String date, AppLayout layout) throws SoapException,
			ClientProtocolException, IOException {

		String method = "GetResourcesAppLayout";
		String dataContract = "http://schemas.datacontract.org/2004/07/Es.cic.AMPlus.Dto.Entities";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "GetLayoutResourcesRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		// The date is passed as given, as text.
		envelope.addParam("date", date);
		envelope.addObject("layout", layout, dataContract);

		EnvelopeResponse res = invoke(envelope, method);

		ResourceListResponse response = new ResourceListResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());

		// Pairs the response date with its resources for use on a later call.
		ResourcesGroup resourcesGroup = new ResourcesGroup(response.getDate(), response.getResources());

		return resourcesGroup;
	}

	/**
	 * Method to retrieve the resources of an AppVersion
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param app
	 *            The appversion to retrieve the resources
	 * @param date
	 *            The date of the last update
	 * @return A ResourcesGroup with the date and the resources received
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public ResourcesGroup getResourcesAppVersion(SecurityToken token, ApplicationVersion app, String date)
			throws SoapException, ClientProtocolException, IOException {

		String method = "GetResourcesAppVersion";
		String dataContract = "http://schemas.datacontract.org/2004/07/Es.cic.AMPlus.Dto.Entities";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "GetAppVersionResourcesRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		// Object and date order in the envelope differs from getResourcesAppLayout; each follows
		// its own request element.
		envelope.addObject("appVersion", app, dataContract);
		envelope.addParam("date", date);

		EnvelopeResponse res = invoke(envelope, method);

		ResourceListResponse response = new ResourceListResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());

		// Pairs the response date with its resources for use on a later call.
		ResourcesGroup resourcesGroup = new ResourcesGroup(response.getDate(), response.getResources());

		return resourcesGroup;
	}

	/**
	 * Method to retrieve the resources that are associated to the user
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param date
	 *            The date of the last update
	 * @return A ResourcesGroup with the resources
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public ResourcesGroup getResourcesClient(SecurityToken token, String date) throws SoapException,
			ClientProtocolException, IOException {

		String method = "GetResourcesClient";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "GetClientResourcesRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		// Only the date is sent; the client is identified by the token.
		envelope.addParam("date", date);

		EnvelopeResponse res = invoke(envelope, method);

		ResourceListResponse response = new ResourceListResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());

		// Pairs the response date with its resources for use on a later call.
		ResourcesGroup resourcesGroup = new ResourcesGroup(response.getDate(), response.getResources());

		return resourcesGroup;
	}

	/**
	 * Method to retrieve the AMPLUS resources
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param date
	 *            The date of the last update
	 * @return A ResourcesGroup with the resources
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public ResourcesGroup getResourcesAMPlus(SecurityToken token, String date) throws SoapException,
			ClientProtocolException, IOException {

		String method = "GetResourcesAMPlus";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "GetAMPlusResourcesRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		// Only the date is sent in the body.
		envelope.addParam("date", date);

		EnvelopeResponse res = invoke(envelope, method);

		ResourceListResponse response = new ResourceListResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());

		// Pairs the response date with its resources for use on a later call.
		ResourcesGroup resourcesGroup = new ResourcesGroup(response.getDate(), response.getResources());

		return resourcesGroup;
	}

	/**
	 * Method to retrieve the language resources of the application
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param date
	 *            The date of the last update
	 * @return A LanguageResourcesGroup with the languages
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public LanguageResourcesGroup getResourcesLanguage(SecurityToken token, String date) throws SoapException,
			ClientProtocolException, IOException {

		String method = "GetResourcesLanguage";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "GetLanguagesResourcesRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		envelope.addParam("date", date);

		EnvelopeResponse res = invoke(envelope, method);

		// Language resources use their own response type and group class.
		ResourcesLanguageListResponse response = new ResourcesLanguageListResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());

		// Pairs the response date with the language resources for use on a later call.
		LanguageResourcesGroup resourcesGroup = new LanguageResourcesGroup(response.getDate(), response.getResources());

		return resourcesGroup;
	}

	/**
	 * Returns the header value, or "" when the header or its value is absent.
	 */
	private String getNewToken(WebServiceParam param) {
		if (param == null || param.getValue() == null) {
			return "";
		} else {
			return param.getValue();
		}
	}

}
