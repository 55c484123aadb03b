package es.raldetec.amplus.webservice.services;

import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.services.FilterGroup;
import es.raldetec.amplus.data.services.SchemaVersion;
import es.raldetec.amplus.webservice.WebService;
import es.raldetec.amplus.webservice.objects.EnvelopeRequest;
import es.raldetec.amplus.webservice.objects.EnvelopeResponse;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.objects.WebServiceParam;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Class to establish the schemas calls of the WebService
 * 
 * 
 */
public class WSSchemas extends WebService {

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
	public WSSchemas(String url, String namespace, String contractName) {
		super(url, namespace, contractName);
	}

	/**
	 * Method to request the data of an schema
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param filterGroup
	 *            The filters to apply
	 * @param idLanguage
	 *            The language to use
	 * @param page
	 *            The page to load
	 * @param numRegs
	 *            The number of registers to load
	 * @param schema
	 *            The schema to retrieve data
	 * @return true once the request has been answered
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public boolean getDataSchema(SecurityToken token, FilterGroup filterGroup, int idLanguage,
			int page, int numRegs, SchemaVersion schema) throws SoapException, ClientProtocolException, IOException {

		// Operation name passed to invoke; it must match the server contract.
		String method = "GetDataSchema";
		String dataContract = "http://schemas.datacontract.org/2004/07/Es.cic.AMPlus.Dto.Entities";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "GetDataSchemaRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		envelope.addObject("filter", filterGroup, dataContract);
		// The language id, page and page size are sent as decimal text.
		envelope.addParam("idLanguage", String.valueOf(idLanguage));
		envelope.addParam("nPagina", String.valueOf(page));
		envelope.addParam("nRegistros", String.valueOf(numRegs));
		envelope.addObject("schemaVersion", schema, dataContract);

		// The response body is never parsed; only its header is read for a new token.
		EnvelopeResponse res = invoke(envelope, method);

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}
		// Always true once the call returns; failures are reported only by exceptions.
		return true;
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
