package es.raldetec.amplus.webservice.services;

import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.webservice.WebService;
import es.raldetec.amplus.webservice.objects.EnvelopeRequest;
import es.raldetec.amplus.webservice.objects.EnvelopeResponse;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.responses.GetServicesResponse;
import es.raldetec.amplus.webservice.responses.ServiceInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * Class to establish the url calls of the WebService
 * 
 * 
 */
public class WSUrls extends WebService {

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
	public WSUrls(String url, String namespace, String contractName) {
		super(url, namespace, contractName);
	}

	/**
	 * Method that call the GetServices to the web service
	 * 
	 * 
	 * @return List of Services objects with the information
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public ArrayList<ServiceInfo> getServices() throws SoapException, ClientProtocolException, IOException {

		String method = "GetServices";
		// Built with the namespace only: no request element, header or token is sent.
		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace());

		EnvelopeResponse res = invoke(envelope, method);
		GetServicesResponse response = new GetServicesResponse();

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		response.deserialize(ser.getPropertyList());

		// Returns the list held by the response object as it is.
		return response.getServices();

	}

}
