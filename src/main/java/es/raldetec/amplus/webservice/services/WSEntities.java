package es.raldetec.amplus.webservice.services;

import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.device.entity.EntityRow;
import es.raldetec.amplus.data.services.DeviceInfo;
import es.raldetec.amplus.data.services.EntityData;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.FilterGroup;
import es.raldetec.amplus.webservice.WebService;
import es.raldetec.amplus.webservice.objects.EnvelopeRequest;
import es.raldetec.amplus.webservice.objects.EnvelopeResponse;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.objects.WebServiceParam;
import es.raldetec.amplus.webservice.responses.EmptyResponse;
import es.raldetec.amplus.webservice.responses.GetDataEntityResponse;
import es.raldetec.amplus.webservice.responses.SetDataEntityResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * Class to establish the entities calls of the WebService
 * 
 * 
 */
public class WSEntities extends WebService {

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
	public WSEntities(String url, String namespace, String contractName) {
		super(url, namespace, contractName);
	}

	/**
	 * Shared body of the entity reads; method selects the server operation. The passed entity is
	 * updated in place and the result is always true, since failures surface only as exceptions.
	 */
	private boolean getDataEntity(SecurityToken token, EntityVersion entity, FilterGroup filterGroup, int page,
			int numRegs, String method) throws SoapException, ClientProtocolException, IOException {

		String dataContract = "http://schemas.datacontract.org/2004/07/Es.cic.AMPlus.Dto.Entities";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "GetDataEntityRequestComplete");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		envelope.addObject("entityVersion", entity, dataContract);
		envelope.addObject("filter", filterGroup, dataContract);
		// Page and page size are sent as decimal text; the server decides how they map to rows.
		envelope.addParam("nPagina", String.valueOf(page));
		envelope.addParam("nRegistros", String.valueOf(numRegs));

		EnvelopeResponse res = invoke(envelope, method);

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		// The token is refreshed before deserializing, so a new token survives a later parsing
		// error.
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		GetDataEntityResponse entityResp = new GetDataEntityResponse();
		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		entityResp.deserialize(ser.getPropertyList());

		// Copy the new information in the object
		entity.setFechaHora(entityResp.getFechaHora());
		// Throws NullPointerException if the response carries no data element.
		entity.setXmlDataSerialized(entityResp.getData().getXmlDataSerialized());
		entity.setXmlRowState(entityResp.getData().getXmlRowState());

		return true;
	}

	/**
	 * Method to retrieve the data of an entity
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param entity
	 *            The entity to retrieve data
	 * @param filterGroup
	 *            The filters to apply
	 * @param page
	 *            The page to load
	 * @param numRegs
	 *            The number of registers to load
	 * @return true when the entity data are loaded
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public boolean getDataEntity(SecurityToken token, EntityVersion entity, FilterGroup filterGroup, int page, int numRegs)
			throws SoapException, ClientProtocolException, IOException {
		// Plain data read through the shared helper.
		return getDataEntity(token, entity, filterGroup, page, numRegs, "GetDataEntity");
	}

	/**
	 * Method to retrieve the images (BLOB data) of an entity
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param entity
	 *            The entity to retrieve data
	 * @param filterGroup
	 *            The filters to apply
	 * @param page
	 *            The page to load
	 * @param numRegs
	 *            The number of registers to load
	 * @return true when the entity data are loaded
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public boolean getDataBlobEntity(SecurityToken token, EntityVersion entity, FilterGroup filterGroup, int page,
			int numRegs) throws SoapException, ClientProtocolException, IOException {
		// Same request shape as getDataEntity; only the server operation differs.
		return getDataEntity(token, entity, filterGroup, page, numRegs, "GetDataBlobEntity");
	}

	/**
	 * Method to send the data of some entities to the web service
	 * The data to send are placed in the member variables XmlDataSerialized and XmlRowState of the object entityVersion.
	 * The row ids of the sent rows are copied into the rows of the returned data.
	 * 
	 * @param token
	 *            The user SecurityToken - refreshed with the new token received in the SoapHeader
	 * @param entity
	 *            The entity to send data
	 * @return The updated EntityData with the new Rows's Ids 
	 * @throws SoapException
	 *             SoapException: WebService Fault Exception. 
	 * @throws ClientProtocolException
	 *             ClientProtocolException: Http Send Protocol Exception
	 * @throws IOException
	 *             IOException: Http IO Exception
	 */
	public EntityData setDataEntity(SecurityToken token, EntityVersion entity) throws SoapException,
			ClientProtocolException, IOException {

		String method = "SetDataEntity";
		String dataContract = "http://schemas.datacontract.org/2004/07/Es.cic.AMPlus.Dto.Entities";

		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "SetDataEntityRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");

		// The outgoing data is wrapped in a separate EntityData so it can be sent next to the
		// entity version.
		EntityData entityData = new EntityData();
		entityData.setXmlDataSerialized(entity.getXmlDataSerialized());
		entityData.setXmlRowState(entity.getXmlRowState());

		envelope.addObject("entityData", entityData, dataContract);
		envelope.addObject("entityVersion", entity, dataContract);

		EnvelopeResponse res = invoke(envelope, method);
		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		SetDataEntityResponse entityResp = new SetDataEntityResponse();
		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		entityResp.deserialize(ser.getPropertyList());

		// Update the entity data with the new data
		EntityData newData = entityResp.getData();
		
		//Copy REAL rowId in response of WebService
		ArrayList<EntityRow> rows = entityData.getXmlDataSerialized().getEntity().getRows();
		ArrayList<EntityRow> newRows = newData.getXmlDataSerialized().getEntity().getRows();
		for(int i=0; i<newRows.size(); i++){
			try { 
				// Going past the end of the sent rows throws IndexOutOfBoundsException, which the
				// catch ignores.
				newRows.get(i).setRowId(rows.get(i).getRowId());
			} catch (IndexOutOfBoundsException e) {
			    // Rows without a counterpart in the sent data keep the id of the response
			}
		}
		
		// The returned object is the server's data with the sent row ids copied in; the entity
		// passed in is not changed.
		return newData;
	}

	/**
	 * Method that send the specifications of the device to the web service
	 * 
	 * @param token
	 *            The user SecurityToken
	 * @param deviceInfo
	 *            The information of the device
	 * @return true if the information is sent correctly
	 * @throws SoapException
	 *             WebService SoapFault Exception
	 * @throws ClientProtocolException
	 *             Http Send Protocol Exception
	 * @throws IOException
	 *             Http IO Exception
	 */
	public boolean sendDeviceInfo(SecurityToken token, DeviceInfo deviceInfo) throws SoapException,
			ClientProtocolException, IOException {

		String method = "SendDeviceInfo";
		String dataContract = "http://schemas.datacontract.org/2004/07/Es.cic.AMPlus.Dto.Entities";

		// The request element name is spelled as the server expects it.
		EnvelopeRequest envelope = new EnvelopeRequest(getNamespace(), "SendDevideInfoRequest");
		envelope.addHeader("SecurityToken", token.getToken(), "http://AMPlus.raldetec.es/services");
		envelope.addObject("deviceInfo", deviceInfo, dataContract);

		EnvelopeResponse res = invoke(envelope, method);
		EmptyResponse response = new EmptyResponse();

		// Get token in the response header and refresh it (if necessary)
		String newToken = getNewToken(res.getHeaders().getParamByName("SecurityToken"));
		if (!newToken.equals("")) {
			token.setToken(newToken);
		}

		Serializer ser = new Serializer();
		ser.fromXML(res.getResponse());
		// The body is parsed only so that a malformed response throws; nothing from it is used.
		response.deserialize(ser.getPropertyList());

		// Always true once the call returns; failures are reported only by exceptions.
		return true;
	}

	private String getNewToken(WebServiceParam param) {
		if (param == null || param.getValue() == null) {
			return "";
		} else {
			return param.getValue();
		}
	}
}
