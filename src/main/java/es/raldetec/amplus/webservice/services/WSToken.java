package es.raldetec.amplus.webservice.services;

import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.webservice.WebService;
import es.raldetec.amplus.webservice.objects.EnvelopeRequest;
import es.raldetec.amplus.webservice.objects.EnvelopeResponse;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.responses.IssueResponse;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Class to establish the token calls of the WebService
 * 
 * 
 */
public class WSToken extends WebService {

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
	public WSToken(String url, String namespace, String contractName) {
		super(url, namespace, contractName);
	}

	/**
	 * Method to use login and fill the token member variable
	 * 
	 * @param token
	 *            The output parameter with the new token assigned (by reference)
	 * @param creden
	 *            The user Credentials
	 * @param imei
	 *            The imei code of the device
	 * @return true if the login is sucessful
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public boolean login(SecurityToken token, Credentials creden, String imei) throws SoapException,
			ClientProtocolException, IOException {

		String method = "Issue";
		// Credentials use a data contract namespace different from the other services.
		String credentialsDC = "http://schemas.datacontract.org/2004/07/Es.cic.AMPlus.Security.Credentials";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "IssueRequest");
		// Login sends no SecurityToken; the device is identified by the IMEI and ICC headers.
		envelope.addHeader("IMEI", imei);
		// The ICC header is always sent with this fixed value.
		envelope.addHeader("ICC", "12345");
		envelope.addObject("credentials", creden, credentialsDC);

		EnvelopeResponse res = invoke(envelope, method);
		IssueResponse response = new IssueResponse();

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		// Parsing errors throw before the token is changed, so a failed login leaves the token as
		// it was.
		response.deserialize(ser.getPropertyList());

		// Get the new token and save it
		token.setToken(response.getToken());

		// Always true once the call returns; failures are reported only by exceptions.
		return true;
	}

}
