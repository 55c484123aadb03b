/*
 * Serializes access to a local SQLite store holding entity rows, synchronization dates, a stored
 * login and device info. Each public method is either a synchronized wrapper or an unsynchronized
 * overload. A wrapper opens the connector on mDbPath, makes one matching connector call and closes
 * it. An overload fills in defaults and forwards to a wrapper. The connector is built once per
 * manager from the context and key, while the database name is passed again on every open.
 */
package es.raldetec.amplus.managers;

import android.content.Context;

import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.data.services.DeviceInfo;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.RelationSchema;
import es.raldetec.amplus.sqliteprovider.IEntityManager;
import es.raldetec.amplus.sqliteprovider.SQLiteConnector;
import es.raldetec.amplus.sqliteprovider.SQLiteConnector.ActionOperation;
import es.raldetec.amplus.sqliteprovider.SQLiteConnector.LastSynchroType;

import java.util.ArrayList;

public class EntityManager {
	/**
	 * Built in the constructor; all database work goes through it, and apart from initDB it is
	 * only called between open and close.
	 */
	IEntityManager mDbManager;
	/**
	 * Both constructors overwrite this with dbName, so initDB and every open use the caller's
	 * name.
	 */
	String mDbPath = "AMPlus.s3db";
	/**
	 * Handed to the SQLiteConnector at construction; changing it later has no effect because the
	 * connector is never rebuilt.
	 */
	String mKey = "";
	Context mContext;
	
	/**
	 * Same as the password overload except that the connector is built with an empty key.
	 */
	public EntityManager(Context context, String dbName) {
		mContext = context;
		mDbPath = dbName;
		mKey = "";		
		mDbManager = new SQLiteConnector(mContext, mKey);
	}

	public EntityManager(Context context, String dbName, String password) {
		mContext = context;
		mDbPath = dbName;
		mKey = password;
		mDbManager = new SQLiteConnector(mContext, mKey);
	}

	
	/**
	 * Unlike the other synchronized methods, this does not wrap the connector call in open and
	 * close.
	 */
	public synchronized void initDB() {
		mDbManager.initDB(mDbPath);
	}
	
	public synchronized void createEntity(EntityVersion entity) {
		mDbManager.open(mDbPath);
		mDbManager.createEntity(entity);
		mDbManager.close();
	}


	/**
	 * Full form of the insert; the two overloads below pass false for readyToSend, and the
	 * single-argument one also passes ActionOperation.DEFAULT as the type.
	 */
	public synchronized void insertEntity(EntityVersion entity,
			ActionOperation type, boolean readyToSend) {
		mDbManager.open(mDbPath);
		mDbManager.insertEntity(entity, type, readyToSend);
		mDbManager.close();
	}

	public void insertEntity(EntityVersion entity, ActionOperation type) {
		insertEntity(entity, type, false);
	}

	public void insertEntity(EntityVersion entity) {
		insertEntity(entity, ActionOperation.DEFAULT, false);
	}

	/**
	 * Forwards with no relation schema, key field or where clause, and with startBlock and
	 * limitRows both 0.
	 */
	public void getDataEntity(EntityVersion entity, ActionOperation typeData,
			boolean withPK) {
		getDataEntity(entity, null, null, typeData, null, 0, 0, withPK);
	}
	
	public void getDataEntity(EntityVersion entity, ActionOperation typeData,
			String where, boolean withPK) {
		getDataEntity(entity, null, null, typeData, where, 0, 0, withPK);
	}

	public void getDataEntity(EntityVersion entity, RelationSchema relLayoutEntity,
			String keyField, ActionOperation typeData,
			boolean withPK) {
		getDataEntity(entity, relLayoutEntity, keyField, typeData, null, 0, 0, withPK);
	}

	public void getDataEntity(EntityVersion entity, ActionOperation typeData,
			int startBlock, int limitRows, boolean withPK) {
		getDataEntity(entity, null, null, typeData, null, startBlock, limitRows, withPK);		
	}
	
	/**
	 * Core read: the instance lock is held across open, the query and close, so calls through one
	 * EntityManager never interleave their open/close cycles. It returns nothing, so whatever the
	 * connector reads is not handed back from here.
	 */
	public synchronized void getDataEntity(EntityVersion entity, RelationSchema relLayoutEntity,
			String keyField, ActionOperation typeData, String where, int startBlock, int limitRows, boolean withPK) {
		mDbManager.open(mDbPath);
		mDbManager.getDataEntity(entity, relLayoutEntity, keyField, typeData,
				where, startBlock, limitRows, withPK);
		mDbManager.close();
	}
	
	/**
	 * Like getDataEntity but without an ActionOperation and with a sortField. The overloads below
	 * pass null for any unset schema, key, where or sort, and 0 for startBlock and limitRows
	 * unless given.
	 */
	public synchronized void getDataToShow(EntityVersion entity, RelationSchema relLayoutEntity,
			String keyField, String where, int startBlock, int limitRows, boolean withPK, String sortField) {
		mDbManager.open(mDbPath);
		mDbManager.getDataToShow(entity, relLayoutEntity, keyField, where, startBlock, limitRows, withPK, sortField);
		mDbManager.close();
	}

	
	public void getDataToShow(EntityVersion entity, boolean withPK) {
		getDataToShow(entity, null, null, null, 0, 0, withPK, null);
	}


	public void getDataToShow(EntityVersion entity, String where, boolean withPK) {
		getDataToShow(entity, null, null, where, 0, 0, withPK, null);
	}


	public void getDataToShow(EntityVersion entity, RelationSchema relLayoutEntity,
			String keyField, boolean withPK) {
		getDataToShow(entity, relLayoutEntity, keyField, null, 0, 0, withPK, null);
	}
	
	public void getDataToShow(EntityVersion entity, RelationSchema relLayoutEntity,
			String keyField, boolean withPK, String sortField) {
		getDataToShow(entity, relLayoutEntity, keyField, null, 0, 0, withPK, sortField);
	}
	
	public void getDataToShow(EntityVersion entity, int startBlock, int limitRows, boolean withPK) {
		getDataToShow(entity, null, null, null, startBlock, limitRows, withPK, null);
	}	

	/**
	 * Paged read with no where clause or relation; startBlock and limitRows are forwarded as
	 * given.
	 */
	public synchronized void getDataToSend(EntityVersion entity, int startBlock, int limitRows) {
		mDbManager.open(mDbPath);
		mDbManager.getDataToSend(entity, startBlock, limitRows);
		mDbManager.close();
	}

	/**
	 * Forwards limitRows as 0 together with the caller's allRows flag to the three-argument
	 * deleteRows.
	 */
	public void deleteAllRows(EntityVersion entity, boolean allRows) {
		deleteRows(entity, 0, allRows);
	}

	public synchronized void deleteRows(EntityVersion entity, int limitRows, boolean allRows) {
		mDbManager.open(mDbPath);
		mDbManager.deleteRows(entity, limitRows, allRows);
		mDbManager.close();
	}

	/**
	 * Reaches a separate single-argument connector method rather than going through the limit
	 * overload.
	 */
	public synchronized void deleteRows(EntityVersion entity) {
		mDbManager.open(mDbPath);
		mDbManager.deleteRows(entity);
		mDbManager.close();
	}

	public synchronized void saveLastSynchroDate(LastSynchroType type,
			String client, String appId, String layoutId, String name,
			String date) {
		mDbManager.open(mDbPath);
		mDbManager.saveLastSynchroDate(type, client, appId, layoutId, name,
				date);
		mDbManager.close();
	}

	/**
	 * The date is stored in a local before close, so the connection is released before the value
	 * is returned.
	 */
	public synchronized String getLastSynchroDate(LastSynchroType type,
			String client, String appId, String layoutId, String name) {
		String date;
		mDbManager.open(mDbPath);
		date = mDbManager.getLastSynchroDate(type, client, appId, layoutId,
				name);
		mDbManager.close();
		return date;
	}

	/**
	 * Returns the connector's result for these three values, kept in a local until after close.
	 */
	public synchronized boolean login(String user, String password,
			String client) {
		boolean result;
		mDbManager.open(mDbPath);
		result = mDbManager.login(user, password, client);
		mDbManager.close();
		return result;
	}

	public synchronized void saveLogin(String user, String password,
			String client) {
		mDbManager.open(mDbPath);
		mDbManager.saveLogin(user, password, client);
		mDbManager.close();
	}

	public synchronized Credentials getLogin() {
		Credentials credentials;
		mDbManager.open(mDbPath);
		credentials = mDbManager.getLogin();
		mDbManager.close();
		return credentials;
	}

	public synchronized int getRowsCount(String entityName) {
		int counter;
		mDbManager.open(mDbPath);
		counter = mDbManager.getRowsCount(entityName);
		mDbManager.close();
		return counter;
	}
	
	/**
	 * Calls the connector's parameterless delete; the overload below forwards type, client, app,
	 * layout and name instead.
	 */
	public synchronized void deleteLastSynchroDate() {
		mDbManager.open(mDbPath);
		mDbManager.deleteLastSynchroDate();
		mDbManager.close();
		
	}

	public synchronized void deleteLastSynchroDate(final LastSynchroType type,
			final String client, final String appId, final String layoutId,
			final String name) {
		mDbManager.open(mDbPath);
		mDbManager.deleteLastSynchroDate(type, client, appId, layoutId, name);
		mDbManager.close();		
	}
	
	public synchronized void saveDeviceInfo(DeviceInfo deviceInfo) {
		mDbManager.open(mDbPath);
		mDbManager.saveDeviceInfo(deviceInfo);
		mDbManager.close();
	}
	
	/**
	 * Returns the list the connector gives back, unchanged, after the connection is closed.
	 */
	public synchronized ArrayList<DeviceInfo> getDeviceInfoList() {
		ArrayList<DeviceInfo> deviceInfoList;
		mDbManager.open(mDbPath);
		deviceInfoList = mDbManager.getDeviceInfoList();
		mDbManager.close();
		return deviceInfoList;
	}
	
	public synchronized void deleteLastDeviceInfo() {
		mDbManager.open(mDbPath);
		mDbManager.deleteLastDeviceInfo();
		mDbManager.close();
	}

	public synchronized void deleteDeviceInfo() {
		mDbManager.open(mDbPath);
		mDbManager.deleteDeviceInfo();
		mDbManager.close();
	}

	public synchronized void dropEntities() {
		mDbManager.open(mDbPath);
		mDbManager.dropEntities();
		mDbManager.close();
	}
}
