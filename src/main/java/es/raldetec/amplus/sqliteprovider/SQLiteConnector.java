/*
 * Wraps a SQLCipher-encrypted SQLite database that holds synchronised entity tables plus three
 * bookkeeping tables for a saved login, last synchronisation dates and device readings. A caller
 * first runs initDB to load the native libraries and create the bookkeeping tables, then calls
 * open, which stores the handle in mDb for every later method, and finally calls close. Entity
 * rows come in as EntityVersion objects whose serialized Entity is written row by row with an
 * action letter and a send flag. They go out through three readers that put a fresh Entity and a
 * parallel list of row states back into the same EntityVersion. SQL text is built by
 * SQLiteQueries, and every data method except createEntity does nothing when the handle is null or
 * closed.
 */
package es.raldetec.amplus.sqliteprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import es.raldetec.amplus.data.device.DataSerialized;
import es.raldetec.amplus.data.device.entity.Entity;
import es.raldetec.amplus.data.device.entity.EntityColumn;
import es.raldetec.amplus.data.device.entity.EntityRow;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.data.services.DeviceInfo;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.FieldVersion;
import es.raldetec.amplus.data.services.RelationSchema;
import es.raldetec.amplus.utils.DateTime;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

public class SQLiteConnector implements IEntityManager{
	
	/**
	 * Used only by initDB, to load the SQLCipher native libraries before any database is opened.
	 */
	Context mContext = null;
	/**
	 * Passphrase handed to openOrCreateDatabase; the one-argument constructor leaves it as an
	 * empty string.
	 */
	String mKey = "";

	static final String DATABASE_NAME = "AMPlus";
	/**
	 * The one handle shared by all methods; it stays null until open succeeds, a failed open
	 * leaves any earlier value in place, and most methods test it before use.
	 */
	SQLiteDatabase mDb = null;
	
	/**
	 * Stored through toString() in the TYPE column of the synchro-date table, so renaming a
	 * constant changes which stored rows match.
	 */
	public enum LastSynchroType { ENTITY, RESOURCE };
	/**
	 * Selects insert or update and the stored action letter in insertEntity, and is passed to the
	 * query builder in getDataEntity.
	 */
	public enum ActionOperation { INSERT, UPDATE, INSERT_UPDATE, DELETE, DEFAULT};
	

	//Constructores
	public SQLiteConnector(Context context){
		this.mContext = context;
		this.mKey = "";
		
	}
	public SQLiteConnector(Context context, String key){
		this.mContext = context;
		this.mKey = key;
	}

	//Devuelve true si la tabla indicada existe en la base de datos abierta
	private boolean checkIfEntityExists(String entityName){
		boolean result = false;
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.getTable(entityName);
			Cursor cur = mDb.rawQuery(sql, null);
			result = cur.moveToFirst();
			cur.close();
		}
		return result;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	public void initDB(String path){
		SQLiteDatabase.loadLibs(mContext);
		this.open(path);
		createFirstTables();
		this.close();
		
	}
	
	//metodos
	public void open(String path){
		File databaseFile = new File(path);
		try{
			mDb = SQLiteDatabase.openOrCreateDatabase(databaseFile, mKey, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void close(){
		if(mDb != null)
		{
			mDb.close();
		}
	}
	public boolean isOpen(){
		boolean result = (mDb != null) ? mDb.isOpen() : false;
		return result;
	}
	
	/**
	 * Needs an open handle, which it does not check. For an existing table it reads the table info
	 * into FieldVersion objects and adds one ALTER per wanted column whose name is missing.
	 * Existing columns are never dropped or retyped. Example: table has A,B and myEntity has
	 * A,B,C, so a single ALTER adds C. A missing table is created whole.
	 */
	public void createEntity(EntityVersion myEntity){
		if(checkIfEntityExists(myEntity.getName())){
			String sqlGetEntInfo = SQLiteQueries.getTableInfo(myEntity.getName());
			Cursor c = mDb.rawQuery(sqlGetEntInfo, null);
			// Each info-cursor row describes one table column; the inner loop maps that row's
			// cells by cursor column name instead of position.
			int tamColumns = c.getColumnCount();
			ArrayList<FieldVersion> dbColumns = new ArrayList<FieldVersion>();
			if(c.moveToFirst()){
				do{
					FieldVersion dbField = new FieldVersion();
					for(int j = 0; j < tamColumns; ++j){
						String columnName = c.getColumnName(j);
						String value = c.getString(j);
						if(columnName.equals("name")){
							dbField.setName(value);
						}else if(columnName.equals("type")){
							if(columnName.toLowerCase().equals("blob")){
								
							}
							dbField.setFieldType(value);
						}else if(columnName.equals("notnull")){
							dbField.setRequired(Boolean.parseBoolean(value));
						}else if(columnName.equals("dflt_value")){
							// el valor por defecto no se guarda
						}else if(columnName.equals("pk")){
							dbField.setPK(Boolean.parseBoolean(value));
						}
					}
					dbColumns.add(dbField);
				}while(c.moveToNext());
			}
			c.close();
			EntityVersion dbEntity = new EntityVersion();
			dbEntity.setName(myEntity.getName());
			dbEntity.setColumns(dbColumns);
			
			// Names are compared exactly, so a difference only in letter case counts as a missing
			// column and triggers an ALTER.
			for(FieldVersion field : myEntity.getColumns()){
				boolean exists = false;
				for(FieldVersion myField : dbEntity.getColumns()){
					if(field.getName().equals(myField.getName())){
						exists = true;
						break;
					}
				}
				if(!exists){
					ArrayList<FieldVersion> columns = new ArrayList<FieldVersion>();
					columns.add(field);
					EntityVersion sendBackEntity = new EntityVersion();
					sendBackEntity.setName(myEntity.getName());
					sendBackEntity.setColumns(columns);
					// Wrapping the one missing field in its own EntityVersion makes alterTable
					// emit a statement for just that column.
					mDb.execSQL(SQLiteQueries.alterTable(sendBackEntity));
				}
			}
		}else{
			mDb.execSQL(SQLiteQueries.createEntity(myEntity));
		}
	}
	
	/**
	 * True when the login query returns any row; false when the handle is closed.
	 */
	public boolean login(String login, String password, String client){
		boolean resul = false;
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.login(login, password, client);
			Cursor cur = mDb.rawQuery(sql, null);
			resul = cur.moveToFirst();
			cur.close();
		}
		return resul;
	}
	
	/**
	 * Deletes every row of _Login first, so after the insert the table holds a single credential
	 * set.
	 */
	public void saveLogin(String login, String password, String client){
		if(mDb != null && mDb.isOpen()){
			mDb.delete("_Login", null, null);
			if(!login(login, password, client)){
				ContentValues cVal = new ContentValues();
				cVal.put("USER", login);
				cVal.put("PASSWORD", password);
				cVal.put("CLIENT", client);
				mDb.insert("_Login", null, cVal);
			}
		}
	}
	
	/**
	 * Returns empty strings when the handle is closed or no row exists; values are read by
	 * position 0 to 2, so the getLogin query must select user, password and client in that order.
	 */
	public Credentials getLogin(){
		Credentials cred = new Credentials("", "", "");
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.getLogin();
			Cursor cur = mDb.rawQuery(sql, null);
			if(cur.moveToFirst()){
				cred.setLogin(cur.getString(0));
				cred.setPassword(cur.getString(1));
				cred.setClient(cur.getString(2));
			}
			cur.close();
		}
		return cred;
	}
	
	/**
	 * Returns false when the handle is closed, there is no serialized data, the entity is null,
	 * the table is missing, or an insert/update returns -1. Rows written before such a failure
	 * stay written, and an exception on one row is printed and the loop moves on.
	 */
	public boolean insertEntity(EntityVersion entityVersion, ActionOperation operation, boolean sended){
		if(mDb != null && mDb.isOpen() && entityVersion.getXmlDataSerialized() != null){
			Entity entity = entityVersion.getXmlDataSerialized().getEntity();
			if(entity != null && checkIfEntityExists(entityVersion.getName())){
				// Target rowid for updates. With UPDATE it comes from the row itself, and
				// otherwise from getRowId when the row already exists. The increment at the loop
				// end is always overwritten before the next update uses it.
				int aux = 0;
				// la operacion pasa a UPDATE para las filas siguientes en cuanto una fila ya existe
				ActionOperation operationTypeAux = operation;
				// Example with INSERT and rows r1 new, r2 existing, r3 new: r1 is inserted as "I",
				// r2 switches the mode and is updated by its looked-up rowid as "U", and r3 is
				// then updated by its own getRowId() as "U" without any existence check.
				for(EntityRow row : entity.getRows()){
					ContentValues cVal = new ContentValues();
					boolean updateOperation = false;
					if(operationTypeAux == ActionOperation.UPDATE){
						updateOperation = true;
						aux = row.getRowId();
					}
					else{
						updateOperation = checkIfRowExists(entityVersion.getName(), row, entityVersion.getColumns());
						if(updateOperation){
							// DEFAULT is never switched, so every row keeps its own existence
							// check and the letter "X".
							if(operationTypeAux != ActionOperation.DEFAULT){
								operationTypeAux  = ActionOperation.UPDATE;
							}
							aux = getRowId(entityVersion.getName(), row, entityVersion.getColumns());
						}
					}
					// INSERT gives I, UPDATE gives U, DELETE gives D, and INSERT_UPDATE and
					// DEFAULT give X; the readers below turn these into Added, Modified, Deleted
					// and Unchanged.
					String operationType = "X";
					if(operationTypeAux == ActionOperation.INSERT){
						operationType = "I";
					}
					else if(operationTypeAux == ActionOperation.UPDATE){
						operationType = "U";
					}
					else if(operationTypeAux == ActionOperation.DELETE){
						operationType = "D";
					}
					
					// Keys are wrapped in single quotes because the column names begin with $; the
					// send flag is stored as the text "true" or "false", and the update date in
					// epoch milliseconds.
					cVal.put("'$action_operation'", operationType);
					cVal.put("'$ready_to_send'", String.valueOf(sended));
					cVal.put("'$update_date'", System.currentTimeMillis());
					
					// Written even though they are not in the entity's field list; every other
					// column must match a FieldVersion name or it is dropped.
					ArrayList<String> hiddenColumuns = new ArrayList<String>();
					hiddenColumuns.add("'$HDN_DateTime'");
					hiddenColumuns.add("'$HDN_XCoord'");
					hiddenColumuns.add("'$HDN_YCoord'");
					hiddenColumuns.add("'$PK'");
					
					for(EntityColumn column : row.getColumns()){
						if(column != null){
							// The quoted name both matches the hidden list and serves as the
							// ContentValues key; a null or empty value is stored as "".
							String name = "'".concat(String.valueOf(column.getName()).concat("'"));
							if(hiddenColumuns.contains(name)){
								String value = column.getValue();
								boolean flag = (value != null && !value.equals("")) ? true : false;
								value = flag ? value : "";
								cVal.put(name, value);
							}else{
								for(FieldVersion field : entityVersion.getColumns()){
									if(column.getName().equals(field.getName())){
										boolean nNull = false;
										String value = column.getValue();
										nNull = (value != null && !value.equals("")) ? true : false;
										try
										{
											value = nNull ? value : "";
											cVal.put(name, value);
										break;
										}catch(Exception e){e.printStackTrace(); break;}
									}
								}
							}
						}
					}
					try {
						if (cVal != null) {
							long result = -1;
							if(updateOperation){
								
								// Matches by SQLite's internal rowid rather than by any key
								// column.
								result = mDb.update(entityVersion.getName(), cVal, "rowid=?", new String[]{String.valueOf(aux)});
							}else{
								
								result = mDb.insert(entityVersion.getName(), null, 	cVal);
							}
							if (result == -1)
							{
								return false;
							}
							cVal.clear();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					aux++;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces the EntityVersion's serialized data with a new Entity read from the query, which is
	 * empty when no rows match. Row states are set only when at least one row is read, and nothing
	 * changes if the table is missing. Column 0 of the result is taken as the rowid, and kept
	 * columns are entity fields plus $HDN_* and, when PK is true, $PK.
	 */
	public void getDataEntity(EntityVersion entityVersion, RelationSchema schema, String fieldsReplace, ActionOperation operation, String sucursales, int firstRow, int lastRow, boolean PK){
		if(mDb != null && mDb.isOpen()){
			Entity entity = new Entity();
			entity.setName(entityVersion.getName());
			if(entity != null && checkIfEntityExists(entity.getName())){
				String sql = SQLiteQueries.getDataEntity(entityVersion.getName(), schema, fieldsReplace, operation, sucursales, firstRow, lastRow);
				Cursor cur = mDb.rawQuery(sql, null);
				ArrayList<EntityRow> rows = new ArrayList<EntityRow>();
				ArrayList<String> rowsActions = new ArrayList<String>();
				entity.setRows(rows);
				// Declared once for the whole cursor and reassigned only where a $action_operation
				// column appears, so it starts as "X", meaning Unchanged.
				String action_operation = "X";
				if(cur.moveToFirst()){
					do{
						EntityRow row = new EntityRow();
						row.setTableName(entity.getName());
						int rowid = cur.getInt(0);
						row.setRowId(rowid);
						int numCol = cur.getColumnCount();
						String[] columns = cur.getColumnNames();
						ArrayList<EntityColumn> aux = new ArrayList<EntityColumn>();	
						ArrayList<String> hiddenColumuns = new ArrayList<String>();
						hiddenColumuns.add("$HDN_DateTime");
						hiddenColumuns.add("$HDN_XCoord");
						hiddenColumuns.add("$HDN_YCoord");
						if(PK)
							hiddenColumuns.add("$PK");
						// Starts at 1 because column 0 holds the rowid already stored on the row.
						for(int i = 1; i < numCol; i++){
							for(FieldVersion field : entityVersion.getColumns()){
								if(columns[i].equals(field.getName())){
									// SQL NULL cells become empty strings so every kept column
									// carries a non-null value.
									boolean nuleable = cur.getString(i) != null;
									EntityColumn col = new EntityColumn();
									
									col.setName(columns[i]);
									col.setValue(nuleable ? cur.getString(i) : "");
									aux.add(col);
									break;
								}
							}
							for(String name : hiddenColumuns){
								if(columns[i].equals(name)){
									boolean nuleable = cur.getString(i) != null;
									EntityColumn col = new EntityColumn();
									col.setName(columns[i]);
									col.setValue(nuleable ? cur.getString(i) : "");
									aux.add(col);
									break;
								}
							}
							if(columns[i].equals("$action_operation")){
								action_operation = cur.getString(i);
							}
						}
						row.setColumns(aux);
						rows.add(row);
						
						// rowsActions stays parallel to rows by index, one state per row in cursor
						// order.
						if(action_operation.equals("I")){
							rowsActions.add("Added");
						}
						else if(action_operation.equals("U")){
							rowsActions.add("Modified");
						}
						else if(action_operation.equals("D")){
							rowsActions.add("Deleted");
						}
						else rowsActions.add("Unchanged");
						
						// The loop only ends here, once the cursor is exhausted, which is where
						// rows and states are stored.
						if(!cur.moveToNext()){
							entity.setRows(rows);
							entityVersion.setXmlRowState(rowsActions);
							break;
						}
					}while(true);
				}
				entityVersion.setXmlDataSerialized(new DataSerialized(entity));
				cur.close();
			}
		}
	}
	
	/**
	 * Same reading steps as getDataEntity, but the query also takes a relation limit, branch
	 * relation and sort order. The only hidden column is $PK, and only when PK is true, so $HDN_*
	 * values appear only if they are also entity fields.
	 */
	public void getDataToShow(EntityVersion entityVersion, RelationSchema relation, String maxRelation, String sucursalesRelation, int firstRow, int lastRow, boolean PK, String sorting){
		if(mDb != null && mDb.isOpen()){
			Entity entity = new Entity();
			entity.setName(entityVersion.getName());
			if(entity != null && checkIfEntityExists(entity.getName())){
				String sql = SQLiteQueries.getDataToShow(entityVersion.getName(), relation, maxRelation, sucursalesRelation, firstRow, lastRow, sorting);
				Cursor cur = mDb.rawQuery(sql, null);
				ArrayList<EntityRow> rows = new ArrayList<EntityRow>();
				ArrayList<String> rowsActions = new ArrayList<String>();
				entity.setRows(rows);
				String action_operation = "X";
				if(cur.moveToFirst()){
					do{
						EntityRow row = new EntityRow();
						row.setTableName(entity.getName());
						int rowid = cur.getInt(0);
						row.setRowId(rowid);
						int numCol = cur.getColumnCount();
						String[] columns = cur.getColumnNames();
						ArrayList<EntityColumn> aux = new ArrayList<EntityColumn>();	
						ArrayList<String> hiddenColumuns = new ArrayList<String>();
						if(PK)
							hiddenColumuns.add("$PK");
						for(int i = 1; i < numCol; i++){
							for(FieldVersion field : entityVersion.getColumns()){
								if(columns[i].equals(field.getName())){
									boolean nuleable = cur.getString(i) != null;
									EntityColumn col = new EntityColumn();
									col.setName(columns[i]);
									col.setValue(nuleable ? cur.getString(i) : "");
									aux.add(col);
									break;
								}
							}
							for(String name : hiddenColumuns){
								if(columns[i].equals(name)){
									boolean nuleable = cur.getString(i) != null;
									EntityColumn col = new EntityColumn();
									col.setName(columns[i]);
									col.setValue(nuleable ? cur.getString(i) : "");
									aux.add(col);
									break;
								}
							}
							if(columns[i].equals("$action_operation")){
								action_operation = cur.getString(i);
							}
						}
						row.setColumns(aux);
						rows.add(row);
						
						if(action_operation.equals("I")){
							rowsActions.add("Added");
						}
						else if(action_operation.equals("U")){
							rowsActions.add("Modified");
						}
						else if(action_operation.equals("D")){
							rowsActions.add("Deleted");
						}
						else rowsActions.add("Unchanged");
						
						if(!cur.moveToNext()){
							entity.setRows(rows);
							entityVersion.setXmlRowState(rowsActions);
							break;
						}
					}while(true);
				}
				entityVersion.setXmlDataSerialized(new DataSerialized(entity));
				cur.close();
			}
		}
	}
	
	/**
	 * Reads rows for sending using a query given the current time in milliseconds from DateTime;
	 * the hidden set is the three $HDN_* columns and never $PK.
	 */
	public void getDataToSend(EntityVersion entityVersion, int firstRow, int lastRow){
		if(mDb != null && mDb.isOpen()){
			Entity entity = new Entity();
			entity.setName(entityVersion.getName());
			if(entity != null && checkIfEntityExists(entity.getName())){
				long currentDate = DateTime.getCurrentDate().getTime();
				String sql = SQLiteQueries.getDataToSend(entityVersion.getName(),currentDate , firstRow, lastRow);
				Cursor cur = mDb.rawQuery(sql, null);
				ArrayList<EntityRow> rows = new ArrayList<EntityRow>();
				ArrayList<String> rowsActions = new ArrayList<String>();
				entity.setRows(rows);
				String action_operation = "X";
				if(cur.moveToFirst()){
					do{
						EntityRow row = new EntityRow();
						row.setTableName(entity.getName());
						int rowid = cur.getInt(0);
						row.setRowId(rowid);
						int numCol = cur.getColumnCount();
						String[] columns = cur.getColumnNames();
						ArrayList<EntityColumn> aux = new ArrayList<EntityColumn>();	
						ArrayList<String> hiddenColumuns = new ArrayList<String>();
						hiddenColumuns.add("$HDN_DateTime");
						hiddenColumuns.add("$HDN_XCoord");
						hiddenColumuns.add("$HDN_YCoord");
						for(int i = 1; i < numCol; i++){
							for(FieldVersion field : entityVersion.getColumns()){
								if(columns[i].equals(field.getName())){
									boolean nuleable = cur.getString(i) != null;
									EntityColumn col = new EntityColumn();
									col.setName(columns[i]);
									col.setValue(nuleable ? cur.getString(i) : "");
									aux.add(col);
									break;
								}
							}
							for(String name : hiddenColumuns){
								if(columns[i].equals(name)){
									boolean nuleable = cur.getString(i) != null;
									EntityColumn col = new EntityColumn();
									col.setName(columns[i]);
									col.setValue(nuleable ? cur.getString(i) : "");
									aux.add(col);
									break;
								}
							}
							if(columns[i].equals("$action_operation")){
								action_operation = cur.getString(i);
							}
						}
						row.setColumns(aux);
						rows.add(row);
						
						if(action_operation.equals("I")){
							rowsActions.add("Added");
						}
						else if(action_operation.equals("U")){
							rowsActions.add("Modified");
						}
						else if(action_operation.equals("D")){
							rowsActions.add("Deleted");
						}
						else rowsActions.add("Unchanged");
						
						if(!cur.moveToNext()){
							entity.setRows(rows);
							entityVersion.setXmlRowState(rowsActions);
							break;
						}
					}while(true);
				}
				entityVersion.setXmlDataSerialized(new DataSerialized(entity));
				cur.close();
			}
		}
	}
	
	/**
	 * Deletes rows through the query builder using the row count and send flag, without reading
	 * them first.
	 */
	public void deleteRows(EntityVersion entity, int numberOfRows, boolean sended){
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.deleteRows(entity.getName(), numberOfRows, sended);
			mDb.execSQL(sql);
		}
	}
	
	/**
	 * Deletes each serialized row by its $PK value; rows without a $PK column are skipped, and a
	 * null row list does nothing.
	 */
	public void deleteRows(EntityVersion entityVersion){
		if(mDb != null && mDb.isOpen() && entityVersion.getXmlDataSerialized() != null){
			Entity entity = entityVersion.getXmlDataSerialized().getEntity();
			if(entity.getRows() != null){
				for(EntityRow row : entity.getRows()){
					String PK = row.getColumnValue("$PK");
					if(PK != null){
						String sql = SQLiteQueries.deleteRowByPK(entityVersion.getName(), PK);
						mDb.execSQL(sql);
					}
				}
			}
		}
	}

	/**
	 * Upsert keyed on type, client, app, layout and name. When a date is already stored, only DATE
	 * is updated through the built WHERE clause; otherwise a full row is inserted. Exceptions are
	 * printed and swallowed.
	 */
	public void saveLastSynchroDate(LastSynchroType type, String client, String application, String layout, String entity, String date){
		if(mDb != null && mDb.isOpen()){
			ContentValues cVal = new ContentValues();
			cVal.put("DATE", date);
			try {
				String lastDate = getLastSynchroDate(type, client, application, layout, entity);
				if(lastDate != null){
					String updateWhereClause = getLastSynchroDateUpdateWhereClause(type,client,application,layout,entity);
					mDb.update("_Last_Synchro_date", cVal, updateWhereClause, null);
				}
				else{
					cVal.put("TYPE", type.toString());
					cVal.put("CLIENT", client);
					cVal.put("APP", application);
					cVal.put("LAYOUT", layout);
					cVal.put("NAME", entity);
					mDb.insert("_Last_Synchro_date", null, cVal);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each non-empty part becomes = 'value' with single quotes doubled, and a null or empty part
	 * becomes IS NULL. Example: client "A'B", app null, layout "L" gives [CLIENT] = 'A''B' AND
	 * [APP] IS NULL AND [LAYOUT] = 'L'. The type is an enum name, so it is never empty.
	 */
	private String getLastSynchroDateUpdateWhereClause(LastSynchroType type, String client, String application, String layout, String entity) {
		
		String comptype;
		String compclient;
		String compapp;
		String complayout;
		String compname;
		
		String aux = type.toString();
		
		// las comillas simples se duplican para escaparlas en el literal SQL
		if(aux != null && aux.length() != 0) {comptype = String.format("= '%s'", aux);}
		else {comptype = "IS NULL";}
		
		if(client != null && client.length() != 0) {compclient = String.format("= '%s'", client.replace("'", "''"));}
		else {compclient = "IS NULL";}
		
		if(application != null && application.length() != 0) {compapp = String.format("= '%s'", application.replace("'", "''"));}
		else {compapp = "IS NULL";}
		
		if(layout != null && layout.length() > 0) {complayout = String.format("= '%s'", layout.replace("'", "''"));}
		else {complayout = "IS NULL";}
		
		if(entity != null && entity.length() != 0) {compname = String.format("='%s'", entity.replace("'", "''"));}
		else {compname = "IS NULL";}
		
		
		String whereClause = "[TYPE] %s AND [CLIENT] %s  AND [APP] %s AND [LAYOUT] %s AND [NAME] %s";
		whereClause =  String.format(whereClause, comptype, compclient, compapp, complayout, compname);
		return whereClause;
	}
	
	/**
	 * Returns column 0 of the first row. When no row exists, getString throws, the exception is
	 * swallowed and null is returned; null is also returned when the handle is closed, which
	 * saveLastSynchroDate reads as "insert".
	 */
	public String getLastSynchroDate(LastSynchroType type, String client, String application, String layout, String entity){
		String date = null;
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.getLastSynchroDate(type, client, application, layout, entity);
			Cursor cur = mDb.rawQuery(sql, null);
			int aux = cur.getColumnCount();
			if(aux > 0)
				cur.moveToFirst();
			try{
				date = cur.getString(0);
			}catch(Exception e){}
			cur.close();
		}
		return date;
	}
	
	/**
	 * Returns 0 when the handle is closed, the table is missing, or the count query yields no row.
	 */
	public int getRowsCount(String entityName){
		int count = 0;
		if(mDb != null && mDb.isOpen()){
			if(checkIfEntityExists(entityName)){
				String sql = SQLiteQueries.getRowsCount(entityName);
				Cursor cur = mDb.rawQuery(sql, null);
				if(cur.moveToFirst()){
					count = cur.getInt(0);
				}
				cur.close();
			}
		}
		return count;
	}
	
	/**
	 * Removes synchro dates through the parameterless query; the overload below narrows the delete
	 * by type, client, app, layout and name.
	 */
	public void deleteLastSynchroDate(){
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.deleteLastSynchroDate();
			mDb.execSQL(sql);
		}
	}
	
	public void deleteLastSynchroDate(LastSynchroType type, String client, String application, String layout, String entity) {
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.deleteLastSynchroDate(type, client, application, layout, entity);
			mDb.execSQL(sql);
		}
	}
	
	/**
	 * Appends a new row on every call; numeric readings are stored as text and parsed back by
	 * getDeviceInfoList.
	 */
	public void saveDeviceInfo(DeviceInfo deviceInfo){
		if(mDb != null && mDb.isOpen()){
			ContentValues cVal = new ContentValues();
			
			cVal.put("STORAGE",	String.valueOf(deviceInfo.getAlmacenamiento()));
			cVal.put("BATERY",	String.valueOf(deviceInfo.getBatery()));
			cVal.put("DATETIME", deviceInfo.getFechaHora());
			cVal.put("ICC", deviceInfo.getICC());
			cVal.put("IMEI", deviceInfo.getIMEI());
			cVal.put("MEMORY", String.valueOf(deviceInfo.getMemory()));
			cVal.put("XCOORD", String.valueOf(deviceInfo.getXCoord()));
			cVal.put("YCOORD", String.valueOf(deviceInfo.getYCoord()));
			cVal.put("ZCOORD", String.valueOf(deviceInfo.getZCoord()));
			
			mDb.insert("_DeviceInfo", null, cVal);
		}
	}
	
	/**
	 * Returns null, not an empty list, when the handle is closed or no rows exist. Values are read
	 * by position, so the getDeviceInfo query must select storage, battery, datetime, ICC, IMEI,
	 * memory and X, Y, Z in that order. A failed parse stops filling that object, but it is still
	 * added; for example, unparsable storage leaves every field at its default.
	 */
	public ArrayList<DeviceInfo> getDeviceInfoList(){
		ArrayList<DeviceInfo> deviceInfoList = null;
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.getDeviceInfo();
			Cursor cur = mDb.rawQuery(sql, null);
			if(cur.moveToFirst()){
				deviceInfoList = new ArrayList<DeviceInfo>();
				do
				{
					DeviceInfo deviceInfo = new DeviceInfo();
					
					int index = 0;
					
					try{
						deviceInfo.setAlmacenamiento(Integer.parseInt(cur.getString(index++)));
						deviceInfo.setBatery(Integer.parseInt(cur.getString(index++)));
						deviceInfo.setFechaHora(cur.getString(index++));
						deviceInfo.setICC(cur.getString(index++));
						deviceInfo.setIMEI(cur.getString(index++));
						deviceInfo.setMemory(Long.parseLong(cur.getString(index++)));
						deviceInfo.setXCoord(Double.parseDouble(cur.getString(index++)));
						deviceInfo.setYCoord(Double.parseDouble(cur.getString(index++)));
						deviceInfo.setZCoord(Double.parseDouble(cur.getString(index++)));
					}catch(Exception e){
						e.printStackTrace();
					}
					deviceInfoList.add(deviceInfo);
				}while(cur.moveToNext());
			}
			cur.close();
		}
		return deviceInfoList;
	}

	/**
	 * Removes device readings through the query builder; deleteDeviceInfo below uses its own query
	 * for the same table.
	 */
	public void deleteLastDeviceInfo() {
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.deleteLastDeviceInfo();
			mDb.execSQL(sql);
		}
	}
	
	public void deleteDeviceInfo() {
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.deleteDeviceInfo();
			mDb.execSQL(sql);
		}
	}
	
	/**
	 * Drops each table whose name the entity-names query returns, running the DROP while the name
	 * cursor is still open.
	 */
	public void dropEntities(){
		if(mDb != null && mDb.isOpen()){
			String sql = SQLiteQueries.getEntityNames();
			Cursor cur = mDb.rawQuery(sql, null);
			if(cur.moveToFirst()){
				do{
					String entityName = cur.getString(0);
					sql = SQLiteQueries.dropEntity(entityName);
					mDb.execSQL(sql);
				}while(cur.moveToNext());
			}
			cur.close(); 
		}
	}
	
	/**
	 * Needs an open handle, which it does not check; true when the row lookup query returns any
	 * row.
	 */
	private boolean checkIfRowExists(String entityName, EntityRow row, ArrayList<FieldVersion> orig)
	{
		boolean res = false;
		String sql = SQLiteQueries.checkRowExists(entityName, row);
		Cursor cur = mDb.rawQuery(sql, null);
		res = cur.moveToFirst();
		cur.close();
		return res;
	}
	
	/**
	 * Returns 0 when the lookup query finds no row, and insertEntity would then update rowid 0.
	 */
	private int getRowId(String entityName, EntityRow row, ArrayList<FieldVersion> orig)
	{
		int rowid = 0;
		String sql = SQLiteQueries.getRowId(entityName, row);
		Cursor cur = mDb.rawQuery(sql, null);
		if(cur.moveToFirst()){
			rowid = cur.getInt(0);
		}
		cur.close();
		return rowid;
	}
	
	/**
	 * Each table is created only if missing, so initDB can run again on an existing database
	 * without failing.
	 */
	private void createFirstTables()
	{
		this.createLoginTable();
        this.createLastSynchroDateTable();
        this.createDeviceInfoTable();
	}
	
	private void createLoginTable()
	{
		if(mDb != null && mDb.isOpen())
		{
			if(!checkIfEntityExists("_Login"))
			{
				mDb.execSQL(SQLiteQueries.createLogin());
			}
		}
	}
	
	private void createLastSynchroDateTable()
	{
		if(mDb != null && mDb.isOpen())
		{
			if(!checkIfEntityExists("_Last_Synchro_Date"))
			{
				mDb.execSQL(SQLiteQueries.createLastSynchroDate());
			}
		}
	}

	private void createDeviceInfoTable()
	{
		if(mDb != null && mDb.isOpen())
		{
			if(!checkIfEntityExists("_DeviceInfo"))
			{
				mDb.execSQL(SQLiteQueries.createDeviceInfo());
			}
		}
	}

}
