/*
 * Fronts the SOAP web-service client behind IWebServiceManager. Every method passes its arguments
 * unchanged to the connector in wsMgr and returns its result. None of them catches anything, so
 * SoapException, ClientProtocolException and IOException reach the caller. The connector is built
 * once by a constructor, with or without a service list, and setServices can replace that list
 * later on the same connector. Apart from getServices and setServices, every call takes a
 * SecurityToken as its first argument, and no method is synchronized.
 */
package es.raldetec.amplus.managers;

import es.raldetec.amplus.data.device.LanguageResourcesGroup;
import es.raldetec.amplus.data.device.ResourcesGroup;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.services.AMPlusVersion;
import es.raldetec.amplus.data.services.AppLayout;
import es.raldetec.amplus.data.services.ApplicationVersion;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.data.services.DeviceInfo;
import es.raldetec.amplus.data.services.EntityData;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.FilterGroup;
import es.raldetec.amplus.data.services.Language;
import es.raldetec.amplus.data.services.Platform;
import es.raldetec.amplus.data.services.Resource;
import es.raldetec.amplus.data.services.SchemaVersion;
import es.raldetec.amplus.data.services.User;
import es.raldetec.amplus.webservice.IWebServiceManager;
import es.raldetec.amplus.webservice.WebServiceConnector;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.responses.ServiceInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class WebServiceManager {
	/**
	 * Set only in the constructors; every method delegates to it.
	 */
	IWebServiceManager wsMgr;
	
	public WebServiceManager() {
		wsMgr = new WebServiceConnector();
	}
	
	/**
	 * Hands the service list to the connector at construction; setServices changes it afterwards
	 * without creating a new connector.
	 */
	public WebServiceManager(ArrayList<ServiceInfo> services) {
		wsMgr = new WebServiceConnector(services);
	}
	
	public void setServices(ArrayList<ServiceInfo> services) {
		wsMgr.setServices(services);		
	}
	
	/**
	 * Returns the connector's list and declares the same three exceptions as the service calls.
	 */
	public ArrayList<ServiceInfo> getServices() throws SoapException,
			ClientProtocolException, IOException {
		return wsMgr.getServices();
	}
	
	/**
	 * Forwards the token, credentials and imei string; the boolean is the connector's answer.
	 */
	public boolean doLogin(SecurityToken token, Credentials credential,
			String imei) throws SoapException, ClientProtocolException,
			IOException {
		return wsMgr.doLogin(token, credential, imei);
	}
	
	public ArrayList<ApplicationVersion> getUserApplications(SecurityToken token)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.getUserApplications(token);
	}
	
	/**
	 * Minimum height and width, client version, application data, language and platform are all
	 * forwarded as given, with no checking here.
	 */
	public ApplicationVersion getFullApplicationLatestVersion(
			SecurityToken token, int minHeight, int minWidth, AMPlusVersion version,
			ApplicationVersion appData, Language language,
			Platform platformTarget) throws SoapException,
			ClientProtocolException, IOException {
		return wsMgr.getFullApplicationLatestVersion(token, minHeight, minWidth,
				version, appData, language, platformTarget);
	}
	
	/**
	 * page and numRegs pass straight through, so paging is left to the connector; the blob variant
	 * below takes identical arguments.
	 */
	public boolean getDataEntity(SecurityToken token, EntityVersion entity,
			FilterGroup filterData, int page, int numRegs)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.getDataEntity(token, entity, filterData, page, numRegs);
	}
	
	public boolean getDataBlobEntity(SecurityToken token, EntityVersion entity,
			FilterGroup filterData, int page, int numRegs)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.getDataBlobEntity(token, entity, filterData, page,
				numRegs);
	}
	
	/**
	 * Returns the connector's EntityData for the entity sent.
	 */
	public EntityData setDataEntity(SecurityToken token, EntityVersion entity)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.setDataEntity(token, entity);
	}
	
	public boolean sendDeviceInfo(SecurityToken token, DeviceInfo device)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.sendDeviceInfo(token, device);
	}
	
	public boolean changePassword(SecurityToken token, String password)
			throws ClientProtocolException, SoapException, IOException {
		return wsMgr.changePassword(token, password);
	}
	
	public User getUser(SecurityToken token) throws ClientProtocolException,
			SoapException, IOException {
		return wsMgr.getUser(token);
	}
	
	public ResourcesGroup getResource(SecurityToken token, Resource rsc)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.getResource(token, rsc);
	}

	/**
	 * The resource fetchers differ only in scope: a layout, an application version, a client, or
	 * the platform itself. The date comes before the layout here but after the app in
	 * getResourcesAppVersion.
	 */
	public ResourcesGroup getResourcesAppLayout(SecurityToken token, String date, AppLayout layout)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.getResourcesAppLayout(token, date, layout);
	}

	public ResourcesGroup getResourcesAppVersion(SecurityToken token, ApplicationVersion app, String date)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.getResourcesAppVersion(token, app, date);
	}
	
	public ResourcesGroup getResourcesClient(SecurityToken token, String date) 
			throws SoapException, ClientProtocolException, IOException{
		return wsMgr.getResourcesClient(token, date);
	}

	public ResourcesGroup getResourcesAMPlus(SecurityToken token, String date)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.getResourcesAMPlus(token, date);
	}

	/**
	 * Language resources come back as a LanguageResourcesGroup rather than a ResourcesGroup.
	 */
	public LanguageResourcesGroup getResourcesLanguage(SecurityToken token, String date)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.getResourcesLanguage(token, date);
	}

	/**
	 * language is an int here, forwarded with page, rows and the schema object.
	 */
	public boolean getDataSchema(SecurityToken token, FilterGroup filterGroup,
			int language, int page, int rows, SchemaVersion schema)
			throws SoapException, ClientProtocolException, IOException {
		return wsMgr.getDataSchema(token, filterGroup, language, page, rows, schema);
	}
}
