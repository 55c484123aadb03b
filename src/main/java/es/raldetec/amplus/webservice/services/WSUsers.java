package es.raldetec.amplus.webservice.services;

import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.services.User;
import es.raldetec.amplus.webservice.WebService;
import es.raldetec.amplus.webservice.objects.EnvelopeRequest;
import es.raldetec.amplus.webservice.objects.EnvelopeResponse;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.objects.WebServiceParam;
import es.raldetec.amplus.webservice.responses.EmptyResponse;
import es.raldetec.amplus.webservice.responses.UserResponse;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Class to establish the users calls of the WebService
 * 
 * 
 */

public class WSUsers extends WebService {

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
	public WSUsers(String url, String namespace, String contractName) {

		super(url, namespace, contractName);
	}

	/**
	 * Method to change the password of the user
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param newPassword
	 *            The new password
	 * @return true if the password is changed correctly
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public boolean changePassword(SecurityToken token, String newPassword) throws SoapException,
			ClientProtocolException, IOException {

		String method = "ChangePassword";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "UserPasswordRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		// The new password is sent as a plain text parameter in the request body.
		envelope.addParam("newPassword", newPassword);

		EnvelopeResponse res = invoke(envelope, method);
		EmptyResponse response = new EmptyResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		// Refreshes the token before parsing so a new token is kept even if parsing fails.
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());

		// Always true once the call returns; failures are reported only by exceptions.
		return true;

	}

	/**
	 * Method to retrieve the user data information
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @return The user data object
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public User getUser(SecurityToken token) throws SoapException, ClientProtocolException, IOException {

		String method = "GetUser";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "EmptyRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");

		EnvelopeResponse res = invoke(envelope, method);
		UserResponse response = new UserResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());

		User user = response.getUser();

		return user;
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
