/*
 * Routes each remote operation to a web service client chosen from a list of service descriptors.
 * Each lookup-based public call finds a descriptor by a fixed service name, builds a fresh client
 * from its URL, namespace and contract name, and returns whatever that client returns, so no
 * client or connection is kept between calls. The only shared state is the descriptor list, which
 * must be supplied through the list constructor or setServices before any call. getServices itself
 * needs a wsURLs entry already in that list, because it fetches the full list from the server. A
 * missing descriptor makes most calls throw IOException, but getServices returns null instead.
 */
package es.raldetec.amplus.webservice;

import android.util.Log;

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
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.responses.ServiceInfo;
import es.raldetec.amplus.webservice.services.WSApplications;
import es.raldetec.amplus.webservice.services.WSEntities;
import es.raldetec.amplus.webservice.services.WSResources;
import es.raldetec.amplus.webservice.services.WSSchemas;
import es.raldetec.amplus.webservice.services.WSToken;
import es.raldetec.amplus.webservice.services.WSUrls;
import es.raldetec.amplus.webservice.services.WSUsers;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class WebServiceConnector implements IWebServiceManager {

	String LOGIN_URL = "http://services.example/AMPlusLV2.TokenServer/BasicTokenService.svc";
	String APPLICATIONS_URL = "http://services.example/AMplusLV2.ExternalWS/wsApplications.svc";
	String ENTITIES_URL = "http://services.example/AMplusLV2.ExternalWS/wsAMPEntities.svc";
	String USERS_URL = "http://services.example/AMplusLV2.ExternalWS/wsUsers.svc";
	String URLS_URL = "http://services.example/AMPLusLV2.wsUrls/wsURL.svc";
	
	/**
	 * Descriptor list searched by getService. It holds the caller's list itself, so later changes
	 * the caller makes to that list affect lookups. It stays null with the no-argument constructor
	 * until setServices is called.
	 */
	ArrayList<ServiceInfo> mServices;
	
	/**
	 * Names looked up in mServices. Each must equal a descriptor name exactly, since getService
	 * compares with case-sensitive equals.
	 */
	final String WS_URLS = "wsURLs";
	final String WS_TOKEN = "BasicTokenService";
	final String WS_APPLICATIONS = "wsApplications";
	final String WS_ENTITIES = "wsAMPEntities";
	final String WS_USERS = "wsUsers";
	final String WS_RESOURCES = "wsResources";
	final String WS_SCHEMAS = "wsSchemas";
	
	/**
	 * Message of the IOException thrown by every lookup-based call except getServices when its
	 * descriptor is missing.
	 */
	final String NOT_EXISTS_URL = "La URL no existe";

	/**
	 * Leaves mServices null, so calling any service method before setServices fails inside
	 * getService with a NullPointerException.
	 */
	public WebServiceConnector() {

	}

	public WebServiceConnector(ArrayList<ServiceInfo> services) {
		mServices = services;
	}
	
	@Override
	public void setServices(ArrayList<ServiceInfo> services) {
		mServices = services;
	}
	
	@Override
	public ArrayList<ServiceInfo> getServices() throws SoapException,
			ClientProtocolException, IOException {

		// Stays null when no wsURLs descriptor exists. Unlike the other calls, this one reports a
		// missing entry by returning null, not by throwing.
		ArrayList<ServiceInfo> services = null;
		
		ServiceInfo info = getService(WS_URLS);
		
		if (info != null) {

			// The new list is fetched from the endpoint named in the current list, so the current
			// list must already hold a wsURLs entry. The result is returned, not stored, so a
			// caller must pass it to setServices for later calls to use it.
			WSUrls ws = new WSUrls(info.getUrl(), info.getNamespace(), info.getContractName());

			services = ws.getServices();
		}
		
		return services;

	}

	@Override
	public boolean doLogin(SecurityToken pToken, Credentials pCredentials, String pIMEI)
			throws SoapException, ClientProtocolException, IOException {

		boolean reqIsOK = false;
		

		ServiceInfo info = getService(WS_TOKEN);	
	
		// A missing descriptor throws before any client is built, so callers see an IOException
		// carrying NOT_EXISTS_URL rather than a false result.
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);
		
		
		// A new client is built on each call from the descriptor's URL, namespace and contract
		// name. Nothing is cached, so a replaced descriptor list is picked up at once.
		WSToken wsToken = new WSToken(info.getUrl(), info.getNamespace(), info.getContractName());
		
		// The token, credentials and IMEI go to the client unchanged, and its boolean is returned
		// as is.
		reqIsOK = wsToken.login(pToken, pCredentials, pIMEI);
		
		return reqIsOK;
	}

	@Override
	public ArrayList<ApplicationVersion> getUserApplications(
			SecurityToken pSecurityToken) throws SoapException,
			ClientProtocolException, IOException {
		
		ArrayList<ApplicationVersion> list = null;


		ServiceInfo info = getService(WS_APPLICATIONS);	
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);
		
		WSApplications wsApps = new WSApplications(info.getUrl(), info.getNamespace(), info.getContractName());
		
		list = wsApps.getUserApplications(pSecurityToken);
		
		return list;

	}

	@Override
	public ApplicationVersion getFullApplicationLatestVersion(SecurityToken pToken, int pPageHeight, int pPageWidth,
			AMPlusVersion pAMPlusVersion,ApplicationVersion pAppVersion,
			Language pLanguaje,Platform pApplicationPlatform)
			throws SoapException, ClientProtocolException, IOException {
		
		ApplicationVersion appVersion = null;

		ServiceInfo info = getService(WS_APPLICATIONS);		
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);		
		
		WSApplications wsApps = new WSApplications(info.getUrl(), info.getNamespace(), info.getContractName());
		
		appVersion = wsApps.getFullApplicationLatestVersion(pToken,  pPageWidth,  pPageHeight, pAMPlusVersion, pAppVersion, pLanguaje, pApplicationPlatform );		
		
		return appVersion;
	}
	
	@Override
	public boolean getDataEntity(SecurityToken pToken, EntityVersion pEntity,
			FilterGroup pFilterGroup, int pPage, int pNumRegs)
			throws SoapException, ClientProtocolException, IOException {
		
		boolean result = false;
		
		// Entity reads, blob reads, entity writes and device info all resolve the wsAMPEntities
		// descriptor, so one entry in the list serves these four calls.
		ServiceInfo info = getService(WS_ENTITIES);	
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);		
		
		WSEntities wsEntities = new WSEntities(info.getUrl(), info.getNamespace(), info.getContractName());
		
		// pPage and pNumRegs are forwarded untouched; no range check happens here.
		result = wsEntities.getDataEntity( pToken,  pEntity,pFilterGroup,  pPage,  pNumRegs );
		
		return result;
	}

	@Override
	public boolean getDataBlobEntity(SecurityToken pToken, EntityVersion pEntity,
			FilterGroup pFilterGroup, int pPage, int pNumRegs)
			throws SoapException, ClientProtocolException, IOException {
		
		boolean result = false;
		
		ServiceInfo info = getService(WS_ENTITIES);	
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);	
		
		WSEntities wsEntities = new WSEntities(info.getUrl(), info.getNamespace(), info.getContractName());
		
		// Same lookup and arguments as getDataEntity; only the client method called differs.
		result = wsEntities.getDataBlobEntity( pToken,  pEntity,pFilterGroup,  pPage,  pNumRegs );
		
		return result;
	}	
	
	
	


	@Override
	public EntityData setDataEntity(SecurityToken token, EntityVersion entity)
			throws SoapException, ClientProtocolException, IOException {
		
		EntityData entityData = null;
		
		ServiceInfo info = getService(WS_ENTITIES);	
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);	
		
		WSEntities wsEntities = new WSEntities(info.getUrl(), info.getNamespace(), info.getContractName());
		
		entityData = wsEntities.setDataEntity( token,  entity );
		
		return entityData;
		
	}

	@Override
	public boolean sendDeviceInfo(SecurityToken token, DeviceInfo deviceInfo)
			throws SoapException, ClientProtocolException, IOException {
		
		boolean result = false;
		
		ServiceInfo info = getService(WS_ENTITIES);	
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);	
		
		WSEntities wsEntities = new WSEntities(info.getUrl(), info.getNamespace(), info.getContractName());
		
		result = wsEntities.sendDeviceInfo( token,  deviceInfo );
		
		return result;
		
	}

	@Override
	public boolean changePassword(SecurityToken pToken, String pNewPass)
			throws ClientProtocolException, SoapException, IOException {
		
		boolean result = false;
		
		// Password change and user fetch both resolve the wsUsers descriptor.
		ServiceInfo info = getService(WS_USERS);
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);	
		
		WSUsers wsUsers = new WSUsers(info.getUrl(), info.getNamespace(), info.getContractName());
		
		result = wsUsers.changePassword(pToken, pNewPass);	
		
		return result; 
	}

	@Override
	public User getUser(SecurityToken pToken) throws ClientProtocolException,
			SoapException, IOException {
		
		User user = null;
		
		ServiceInfo info = getService(WS_USERS);
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);	
		
		WSUsers wsUser = new WSUsers(info.getUrl(), info.getNamespace(), info.getContractName());
		
		user = wsUser.getUser(pToken);		
				
		
		return user;
	}

	@Override
	public ResourcesGroup getResource(SecurityToken pToken, Resource resource)
			throws SoapException, ClientProtocolException, IOException {
		
		ResourcesGroup resgroup = null;
		
		// All five resource calls resolve wsResources and differ only in the client method and
		// arguments they pass. The date is forwarded as a string and is not parsed here.
		ServiceInfo info = getService(WS_RESOURCES);
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);	
		
		WSResources wsRes = new WSResources(info.getUrl(), info.getNamespace(), info.getContractName());
		
		resgroup = wsRes.getResource( pToken,  resource );
		
		return resgroup;
	}

	@Override
	public ResourcesGroup getResourcesAppLayout(SecurityToken token,
			String pDate, AppLayout layout) throws SoapException,
			ClientProtocolException, IOException {
		
		ResourcesGroup resgroup = null;
		
		ServiceInfo info = getService(WS_RESOURCES);
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);			
		
		WSResources wsRes = new WSResources(info.getUrl(), info.getNamespace(), info.getContractName());
		
		resgroup = wsRes.getResourcesAppLayout( token,  pDate,  layout );
		
		return resgroup;
	}

	@Override
	public ResourcesGroup getResourcesAppVersion(SecurityToken token,
			ApplicationVersion pApp, String pDate) throws SoapException,
			ClientProtocolException, IOException {
		
		ResourcesGroup resgroup = null;		

		ServiceInfo info = getService(WS_RESOURCES);
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);		
		
		WSResources wsRes = new WSResources(info.getUrl(), info.getNamespace(), info.getContractName());
		
		resgroup = wsRes.getResourcesAppVersion( token, pApp, pDate );		
		
		return resgroup;
	}

	@Override
	public ResourcesGroup getResourcesClient(SecurityToken token, String pDate)
			throws SoapException, ClientProtocolException, IOException {
		
		ResourcesGroup resgroup = null;
		
		ServiceInfo info = getService(WS_RESOURCES);
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);			

		WSResources wsRes = new WSResources(info.getUrl(), info.getNamespace(), info.getContractName());

		resgroup = wsRes.getResourcesClient(token, pDate);
		
		return resgroup;
	}

	@Override
	public ResourcesGroup getResourcesAMPlus(SecurityToken token, String pDate)
			throws SoapException, ClientProtocolException, IOException {
		
		ResourcesGroup resgroup = null;
		
		ServiceInfo info = getService(WS_RESOURCES);
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);			

		WSResources wsRes = new WSResources(info.getUrl(), info.getNamespace(), info.getContractName());

		resgroup = wsRes.getResourcesAMPlus(token, pDate);
		
		return resgroup;
	}

	@Override
	public LanguageResourcesGroup getResourcesLanguage(SecurityToken token,
			String pDate) throws SoapException, ClientProtocolException,
			IOException {
		
		// Language resources come back as a LanguageResourcesGroup, unlike the other four resource
		// calls, which return ResourcesGroup.
		LanguageResourcesGroup resgroup = null;
		
		ServiceInfo info = getService(WS_RESOURCES);
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);			

		WSResources wsRes = new WSResources(info.getUrl(), info.getNamespace(), info.getContractName());

		resgroup = wsRes.getResourcesLanguage(token, pDate);
		
		return resgroup;
	}
	
	@Override
	public boolean getDataSchema(SecurityToken pToken, FilterGroup pFilterGroup, int pIdLanguage, int pPageoffset, int pRecordsPerPage, SchemaVersion pSchema) throws SoapException, ClientProtocolException, IOException {

		boolean result = false;
		
		// Schemas use their own wsSchemas descriptor. The filter, language id, page offset and
		// page size are passed straight through.
		ServiceInfo info = getService(WS_SCHEMAS);
		
		if (info == null)
			throw new	IOException (NOT_EXISTS_URL);
		
		WSSchemas wsSchemas = new WSSchemas(info.getUrl(), info.getNamespace(), info.getContractName());
		
		result = wsSchemas.getDataSchema(pToken, pFilterGroup, pIdLanguage, pPageoffset, pRecordsPerPage, pSchema);
		
		return result;
	}
	
	/**
	 * Linear search that returns the first descriptor whose name equals the given name, so with
	 * duplicate names the earlier entry wins. mServices must be non-null, and each entry checked
	 * needs a non-null name, because equals is called on it.
	 */
	private ServiceInfo getService(String name){
		
		
		for (ServiceInfo info : mServices){
			
			if (info.getName().equals(name)){
				return info;
			}
		}
		
		// On a miss, the failure is logged under the tag GetUrl and null is returned. Each caller
		// decides whether that becomes an IOException or a null result.
		Log.e("GetUrl", "La URL con el nombre: " + name + " no existe");
		
		return null;
	}
}
