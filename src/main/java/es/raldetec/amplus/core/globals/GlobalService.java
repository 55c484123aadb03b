/*
 * Wraps the web-service calls of the shared WebServiceManager with login and token renewal,
 * reading and writing the session state held in Global (_Services, _Credentials, _Token). doLogin
 * first makes sure more than one service entry is known, loading the server's list when only one
 * is present, and then logs in. Each data call passes the current _Token. When the server answers
 * with a SoapException whose message mentions the token, renewToken logs in again with the stored
 * credentials and the call is repeated once with the new token. checkException turns a caught
 * exception into a prefixed message and logs it.
 */
package es.raldetec.amplus.core.globals;

import static es.raldetec.amplus.core.globals.Global._Credentials;
import static es.raldetec.amplus.core.globals.Global._Services;
import static es.raldetec.amplus.core.globals.Global._Token;
import static es.raldetec.amplus.core.globals.Global.changeServices;
import static es.raldetec.amplus.core.globals.Global.getWebServiceManager;

import es.raldetec.amplus.core.exceptions.TokenException;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.services.AMPlusVersion;
import es.raldetec.amplus.data.services.ApplicationVersion;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.FilterGroup;
import es.raldetec.amplus.data.services.Language;
import es.raldetec.amplus.data.services.Platform;
import es.raldetec.amplus.data.services.User;
import es.raldetec.amplus.managers.WebServiceManager;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.Util;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.responses.ServiceInfo;

import java.io.IOException;
import java.util.ArrayList;

public class GlobalService {

	/**
	 * Returns null when no service entries are loaded, when the entry count is still one or less
	 * after refreshing, or when the manager reports a failed login. Otherwise it returns the token
	 * object that was handed to the manager's login, together with the credentials and this
	 * device's id. Example: with one entry, the server list replaces _Services; if that list holds
	 * three entries, login proceeds.
	 */
	public static SecurityToken doLogin(final Credentials creden) throws SoapException, IOException {

		// Si el módulo de services no está cargado, salimos del método.
		if (_Services == null || _Services.size() <= 0) {
			return null;
		}

		if (_Services.size() == 1) {
			// Si solo tenemos una opción de service, cargamos la lista de services del servidor.
			changeServices(getServices());
		}

		if (_Services.size() > 1) {
			final SecurityToken token = new SecurityToken("");
			final WebServiceManager wsMgr = getWebServiceManager();

			if (wsMgr.doLogin(token, creden, Util.getDeviceID(Global._Context))){
				return token;
			} else {
				return null;
			}
		}

		return null;
	}

	/**
	 * Always asks the server and does not store the result; doLogin stores it through
	 * changeServices.
	 */
	public static ArrayList<ServiceInfo> getServices() throws SoapException, IOException{
		final WebServiceManager wsMgr = getWebServiceManager();

		return wsMgr.getServices();
	}

	/**
	 * The call reads _Token when it runs, so the retry after renewToken uses the renewed token.
	 * Only one retry is made: a second SoapException, token-related or not, reaches the caller, as
	 * does any failure inside renewToken.
	 */
	public static ArrayList<ApplicationVersion> getUserApplications()
			throws TokenException, IOException, SoapException {

		ArrayList<ApplicationVersion> apps;

		WebServiceManager wsMgr = getWebServiceManager();
		try { apps = wsMgr.getUserApplications(_Token);
		} catch (SoapException e) {
			if (isTokenException(e)) {
				renewToken();
				// Reintentamos con nuevo token.
				return wsMgr.getUserApplications(_Token);
			}
			else throw e;
		} catch (IOException e) { throw e; }

		return apps;
	}

	/**
	 * Uses the same renew-and-retry-once pattern as getUserApplications, passing the other
	 * arguments unchanged on both attempts.
	 */
	public static ApplicationVersion getFullApplicationLatestVersion(
			final int minHeight, final int minWidth,
			AMPlusVersion ampVersion, ApplicationVersion appVersion,
			Language lang, Platform platform)
			throws TokenException, IOException, SoapException {

		ApplicationVersion app;

		WebServiceManager wsMgr = getWebServiceManager();
		try { app = wsMgr.getFullApplicationLatestVersion(
				_Token, minHeight, minWidth, ampVersion, appVersion, lang, platform);
		} catch (SoapException e) {
			if (isTokenException(e)) {
				renewToken();
				// Reintentamos con nuevo token.
				return wsMgr.getFullApplicationLatestVersion(
						_Token, minHeight, minWidth, ampVersion, appVersion, lang, platform);
			}
			else throw e;
		} catch (IOException e) { throw e; }

		return app;
	}

	/**
	 * Returns the manager's boolean as is, with the same single retry after renewing the token.
	 */
	public static boolean getDataEntity(EntityVersion entity, FilterGroup filterGroup, int page,
			int numRegs) throws TokenException, IOException, SoapException {

		boolean result;

		WebServiceManager wsMgr = getWebServiceManager();
		try { result = wsMgr.getDataEntity(_Token, entity, filterGroup, page, numRegs);
		} catch (SoapException e) {
			if (isTokenException(e)) {
				renewToken();
				// Reintentamos con nuevo token.
				return wsMgr.getDataEntity(_Token, entity, filterGroup, page, numRegs);
			}
			else throw e;
		} catch (IOException e) { throw e; }

		return result;
	}

	/**
	 * Same flow as getDataEntity, but it calls the manager's blob variant.
	 */
	public static boolean getDataBlobEntity(EntityVersion entity, FilterGroup filterGroup, int page,
			int numRegs) throws TokenException, IOException, SoapException {

		boolean result;

		WebServiceManager wsMgr = getWebServiceManager();
		try { result = wsMgr.getDataBlobEntity(_Token, entity, filterGroup, page, numRegs);
		} catch (SoapException e) {
			if (isTokenException(e)) {
				renewToken();
				// Reintentamos con nuevo token.
				return wsMgr.getDataBlobEntity(_Token, entity, filterGroup, page, numRegs);
			}
			else throw e;
		} catch (IOException e) { throw e; }

		return result;
	}

	/**
	 * Same single-retry flow, returning the user object the manager gives back.
	 */
	public static User getUser()
			throws TokenException, IOException, SoapException {

		User user;

		WebServiceManager wsMgr = getWebServiceManager();
		try { user = wsMgr.getUser(_Token);
		} catch (SoapException e) {
			if (isTokenException(e)) {
				renewToken();
				// Reintentamos con nuevo token.
				return wsMgr.getUser(_Token);
			}
			else throw e;
		} catch (IOException e) { throw e; }

		return user;
	}

	/**
	 * The checks run in order, and a later match overwrites an earlier prefix. TokenException and
	 * SoapException are matched by exact class, so their subclasses get no prefix unless they are
	 * IOExceptions. Any IOException subclass, such as FileNotFoundException, gets the connection
	 * prefix. The message is logged as a warning and returned.
	 */
	public static String checkException(Exception e) {
		String errorMsg = e.getMessage();

		if (e.getClass() == TokenException.class){
			errorMsg = "Fallo de autenticación. " + e.getMessage();
		}
		if (java.io.IOException.class.isAssignableFrom(e.getClass())) {
			errorMsg = "Fallo de conexión. " + e.getMessage();
		}
		if (e.getClass() == SoapException.class) {
			errorMsg = "Fallo del servidor. " + e.getMessage();
		}
		AMPLogger.warn(errorMsg);

		return errorMsg;
	}

	/**
	 * Stored credentials are required. A null login result and a SoapException during login both
	 * surface as TokenException, while an IOException passes through unchanged. Because renewal
	 * goes through doLogin, it may also replace _Services when only one entry is loaded.
	 */
	private static void renewToken() throws TokenException, IOException, SoapException {
		if (_Credentials == null) {
			throw new TokenException("Credenciales no válidas");
		}

		try {
			_Token = doLogin(_Credentials);
			if (_Token == null) {
				throw new TokenException("Credenciales no válidas");
			}
		} catch (SoapException e) { 
			throw new TokenException("Credenciales no válidas");
		} catch (IOException e) { throw e; }
	}

	/**
	 * Uses a case-sensitive substring test, so only a lowercase "token" counts. A message that
	 * contains only "Token" is treated as an ordinary server error and rethrown.
	 */
	private static boolean isTokenException(SoapException exception) {
		return exception.getMessage().contains("token");
	}
}
