/*
 * Reads, saves and deletes last-synchronisation dates through the shared EntityManager. Each date
 * is keyed by synchro type, the client of the stored credentials, an application id, a layout id
 * and an entity name. Entity dates use the entity name, and resource dates use the app and layout
 * ids. The two global resource sets use fixed names in the entity slot with no app or layout.
 * Every method needs _Credentials to be set, since the client is read from it on each call.
 */
package es.raldetec.amplus.core.globals;

import static es.raldetec.amplus.core.globals.Global._Credentials;
import static es.raldetec.amplus.core.globals.Global.getEntityManager;

import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.sqliteprovider.SQLiteConnector.LastSynchroType;

public class LastSynchroDateManager {

	public static String getLastSynchroDateForEntity(String appId, String entityName){
		EntityManager dbMgr = getEntityManager();

		return dbMgr.getLastSynchroDate(LastSynchroType.ENTITY, _Credentials.getClient(),
				appId, null, entityName);
	}

	/**
	 * Same lookup as for a single entity, but with the literal "%" in the app id slot.
	 */
	public static String getLastSynchroDateForMasterEntity(String entityName){
		EntityManager dbMgr = getEntityManager();

		return dbMgr.getLastSynchroDate(LastSynchroType.ENTITY, _Credentials.getClient(),
				"%", null, entityName);
	}

	public static String getLastSynchroDateForResources(String appId, String layoutId){
		EntityManager dbMgr = getEntityManager();

		return dbMgr.getLastSynchroDate(LastSynchroType.RESOURCE, _Credentials.getClient(),
				appId, layoutId, null);
	}
	
	/**
	 * AMPlus_Resources and Language_Resources are stored as resource rows with null app and layout
	 * ids. The save methods below use the same names, so both sides must stay spelled alike.
	 */
	public static String getLastSynchroDateForAMPlusResources(){
		EntityManager dbMgr = getEntityManager();

		return dbMgr.getLastSynchroDate(LastSynchroType.RESOURCE, _Credentials.getClient(),
				null, null, "AMPlus_Resources");
	}
	
	public static String getLastSynchroDateForLanguageResources(){
		EntityManager dbMgr = getEntityManager();

		return dbMgr.getLastSynchroDate(LastSynchroType.RESOURCE, _Credentials.getClient(),
				null, null, "Language_Resources");
	}

	/**
	 * strDate is passed on as given, so its format is whatever the EntityManager stores and the
	 * getters return.
	 */
	public static void saveLastSynchroDateForEntity(String appId, String entityName, String strDate){
		EntityManager dbMgr = getEntityManager();
		
		dbMgr.saveLastSynchroDate(LastSynchroType.ENTITY, _Credentials.getClient(),
				appId, null, entityName, strDate);
	}

	public static void saveLastSynchroDateForResources(String appId, String layoutId, String strDate){
		EntityManager dbMgr = getEntityManager();
		
		dbMgr.saveLastSynchroDate(LastSynchroType.RESOURCE, _Credentials.getClient(),
				appId, layoutId, null, strDate);
	}
	
	public static void saveLastSynchroDateForAMPlusResources(String strDate){
		EntityManager dbMgr = getEntityManager();

		dbMgr.saveLastSynchroDate(LastSynchroType.RESOURCE, _Credentials.getClient(),
				null, null, "AMPlus_Resources", strDate);
	}
	
	public static void saveLastSynchroDateForLanguageResources(String strDate){
		EntityManager dbMgr = getEntityManager();

		dbMgr.saveLastSynchroDate(LastSynchroType.RESOURCE, _Credentials.getClient(),
				null, null, "Language_Resources", strDate);
	}

	/**
	 * Only resource dates for an app and layout can be deleted here; this class has no delete for
	 * entity dates.
	 */
	public static void deleteLastSynchroDateForResources(String appId, String layoutId){
		EntityManager dbMgr = getEntityManager();

		dbMgr.deleteLastSynchroDate(LastSynchroType.RESOURCE, _Credentials.getClient(),
				appId, layoutId, null);
	}
}
