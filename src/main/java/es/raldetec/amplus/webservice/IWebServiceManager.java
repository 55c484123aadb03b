/*
 * Declares the client side of a SOAP-style service: login, service listing, paged entity and
 * schema reads, entity writes, application version lookups, device reporting, resource downloads,
 * and user and password calls. Every method except setServices declares SoapException,
 * ClientProtocolException and IOException, so callers handle a service fault apart from a
 * transport failure. Every method except setServices and getServices takes a SecurityToken as its
 * first argument.
 */
package es.raldetec.amplus.webservice;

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

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public interface IWebServiceManager {

	/**
	 * Takes no token and declares no exceptions, unlike the other calls.
	 */
	void setServices(ArrayList<ServiceInfo> aServices);
	
	ArrayList<ServiceInfo> getServices() throws SoapException, ClientProtocolException, IOException;

	/**
	 * Besides the token, this is the only call that takes Credentials and a device IMEI string.
	 */
	boolean doLogin(SecurityToken token, Credentials credentials, String imei)
			throws SoapException, ClientProtocolException, IOException;

	/**
	 * page and numRegs page through the result, so callers repeat the call with
	 * increasing page numbers to fetch everything.
	 */
	boolean getDataBlobEntity(SecurityToken token, EntityVersion entityVersion,
			FilterGroup filterGroup, int page, int numRegs)
			throws SoapException, ClientProtocolException, IOException;

	/**
	 * The server's view of the stored entity comes back.
	 */
	EntityData setDataEntity(SecurityToken token, EntityVersion entityVersion)
			throws SoapException, ClientProtocolException, IOException;

	/**
	 * Takes the same arguments as getDataBlobEntity, and page and numRegs page through the result
	 * in the same way.
	 */
	boolean getDataEntity(SecurityToken token,
			EntityVersion entityVersion, FilterGroup filterGroup,
			int page, int numRegs) throws SoapException,
			ClientProtocolException, IOException;

	/**
	 * idLanguage selects the language; page and numRegs page through the result.
	 */
	boolean getDataSchema(SecurityToken token, FilterGroup filterGroup,
			int idLanguage, int page, int numRegs,
			SchemaVersion schemaVersion) throws SoapException,
			ClientProtocolException, IOException;

	/**
	 * Returns the user's applications as a list of ApplicationVersion, with only the token as
	 * input.
	 */
	ArrayList<ApplicationVersion> getUserApplications(SecurityToken token)
			throws SoapException, ClientProtocolException, IOException;

	/**
	 * The screen bounds minHeight and minWidth go to the lookup with the AMPlus version, the
	 * current application version, the language and the platform, and one ApplicationVersion comes
	 * back.
	 */
	ApplicationVersion getFullApplicationLatestVersion(SecurityToken token, int minHeight, int minWidth, AMPlusVersion amPlusVersion,
			ApplicationVersion currentVersion, Language language, Platform platform)
			throws SoapException, ClientProtocolException, IOException;

	boolean sendDeviceInfo(SecurityToken token, DeviceInfo deviceInfo)
			throws SoapException, ClientProtocolException, IOException;

	/**
	 * The date is passed as a plain String, so the caller supplies its text form; the other
	 * date-based resource calls below take it the same way.
	 */
	ResourcesGroup getResourcesAMPlus(SecurityToken token, String date)
			throws SoapException, ClientProtocolException, IOException;

	ResourcesGroup getResourcesClient(SecurityToken token, String date)
			throws SoapException, ClientProtocolException, IOException;

	ResourcesGroup getResourcesAppVersion(SecurityToken token, ApplicationVersion application, String date)
			throws SoapException, ClientProtocolException, IOException;

	ResourcesGroup getResourcesAppLayout(SecurityToken token, String date, AppLayout layout)
			throws SoapException, ClientProtocolException, IOException;

	/**
	 * Unlike the date-based resource calls, this one fetches by a Resource object.
	 */
	ResourcesGroup getResource(SecurityToken token, Resource resource)
			throws SoapException, ClientProtocolException, IOException;

	/**
	 * This is the only resource call that returns LanguageResourcesGroup instead of
	 * ResourcesGroup.
	 */
	LanguageResourcesGroup getResourcesLanguage(SecurityToken token, String date)
			throws SoapException, ClientProtocolException, IOException;

	/**
	 * Lists the exceptions in a different order but declares the same three as the other calls.
	 */
	User getUser(SecurityToken token) throws ClientProtocolException,
			SoapException, IOException;

	/**
	 * Takes only the new password besides the token.
	 */
	public boolean changePassword(SecurityToken token, String newPassword) throws ClientProtocolException, SoapException, IOException;
}
