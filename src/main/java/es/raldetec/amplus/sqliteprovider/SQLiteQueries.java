/*
 * Builds SQLite statement strings for a local store of entity tables plus three bookkeeping tables
 * (_Login, _Last_Synchro_Date, _DeviceInfo). Every method is static and only returns text; the
 * caller runs it. Entity tables get eight extra columns when created, and the read, send, count
 * and delete queries filter on them, chiefly $action_operation (X, I, U or D) and $ready_to_send.
 * Quoted string values pass through escapeLiteral first. Table, column and relation names and
 * caller-supplied SQL fragments are inserted as given. Paged queries share one "LIMIT
 * offset,count" form built from a page index and a page size.
 */
package es.raldetec.amplus.sqliteprovider;

import es.raldetec.amplus.data.device.entity.EntityColumn;
import es.raldetec.amplus.data.device.entity.EntityRow;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.FieldVersion;
import es.raldetec.amplus.data.services.Identifier;
import es.raldetec.amplus.data.services.RelationSchema;

import java.util.ArrayList;

public class SQLiteQueries{

	/*
	 * EntityVersions
	 */


	public static String getTable(String tableName){
		// Returns one row holding the name when a table of that name exists, and no rows
		// otherwise.
		String query="SELECT name FROM sqlite_master WHERE type='table' AND name='%s'";
		return String.format(query,tableName);
	}


	public static String createEntity(EntityVersion entity){
		StringBuilder query=new StringBuilder();

		// Every entity column is declared TEXT and nullable, whatever its field type. Names are
		// double-quoted so identifiers such as those starting with "$" stay valid.
		query.append(String.format("CREATE TABLE %s (",entity.getName()));
		for (FieldVersion column: entity.getColumns()) {
			query.append(String.format("\"%s\" TEXT ",column.getName()));
			query.append("NULL ");
			query.append(",");
		}

		//It add de default extra columns
		ArrayList<FieldVersion> extraColumns=new ArrayList<FieldVersion>();
		// Columns with an empty default get no DEFAULT clause. So new rows start with
		// $action_operation 'X', $ready_to_send 'false' and $delay '0', and the others start as
		// NULL.
		extraColumns.add(newExtraColumn("$HDN_DateTime",""));
		extraColumns.add(newExtraColumn("$HDN_XCoord", ""));
		extraColumns.add(newExtraColumn("$HDN_YCoord", ""));
		extraColumns.add(newExtraColumn("$PK", ""));
		extraColumns.add(newExtraColumn("$action_operation","X"));
        extraColumns.add(newExtraColumn("$ready_to_send","false"));
        extraColumns.add(newExtraColumn("$update_date",""));
        extraColumns.add(newExtraColumn("$delay","0"));


        for (FieldVersion column: extraColumns){
			// Extra columns take their SQLite type from the "STRING" field type set in
			// newExtraColumn, mapped through Globals.NetToSqlite.
			query.append(String.format("\"%s\" %s ",column.getName(), Globals.NetToSqlite(column.getFieldType())));
			if(column.getDefaultValue()!=null && !column.getDefaultValue().equals("")){
				query.append(String.format("DEFAULT '%s' ",column.getDefaultValue()));
			}
			query.append("NULL ");

			query.append(",");
		}

		// Every column ends with a comma, so the last one is dropped before closing. For an entity
		// "Orders" with one column "Code", the result starts CREATE TABLE Orders ("Code" TEXT NULL
		// ,"$HDN_DateTime" ... and ends with the $delay column and ")".
		query.deleteCharAt(query.length()-1).append(")");

		return query.toString();
	}

	private static FieldVersion newExtraColumn(String name, String defaultValue){
		// The name is passed for both name arguments and the field type is fixed to "STRING". Only
		// the name and the default value change between the extra columns.
		FieldVersion field=new FieldVersion(Identifier.Int(0)
                ,name
                ,name
                ,"STRING"
                ,Identifier.Int(0)
                ,1
                ,true
                ,true
                ,false
                ,5
                ,0
                ,false
                ,""
                ,defaultValue
                ,"ReadWrite");
		return field;
	}

	private static String escapeLiteral(String value){
		// Doubles each single quote so the value can sit inside '...' in SQLite. For example,
		// O'Brien becomes O''Brien. A null value is returned as null.
		return value==null?null:value.replace("'","''");
	}



	/**
	 * This method returns the query to add new columns to a entity
	 * @param entity
	 * @return
	 */
	public static String alterTable(EntityVersion entity) {
		StringBuilder query=new StringBuilder();

		query.append(String.format("ALTER TABLE %s ", entity.getName()));
		for (FieldVersion column: entity.getColumns()) {
			// Adds one ADD COLUMN clause per column of the given entity, separated by commas. The
			// column types come from Globals.NetToSqlite.
			query.append(String.format(" ADD COLUMN %s %s", column.getName(), Globals.NetToSqlite(column .getFieldType())));
			query.append(",");
		}
		query.deleteCharAt(query.length()-1).append("");

		return query.toString();
	}

	/**
	 * This query returns the columns info of an entity
	 * @param tableName
	 * @return
	 */
	public static String getTableInfo(String tableName){
		String query="PRAGMA table_info(%s)";

		return String.format(query,tableName);
	}

	public static String checkRowExists(String entityName,EntityRow row,ArrayList<FieldVersion> fields) {

		ArrayList<String> pks = new ArrayList<String>();

		// Only fields flagged as PK take part in the match. The row's columns are then checked
		// against these names.
		for (FieldVersion f : fields) {
			if (f.isPK()) {
				pks.add(f.getName());
			}
		}

		StringBuilder query=new StringBuilder(String.format("SELECT * FROM %s",entityName));

		query.append(" WHERE ");

        if(pks.size()>0){
            boolean rowNotExists=true;

            for (EntityColumn column:row.getColumns()){
                if(column!=null){
                    String s = column.getValue()!=null?String.valueOf(column.getValue()):"";
                    for (String fieldPK : pks) {
                        if(column.getName().equals(fieldPK)){
                            // Each PK column found in the row adds "name = 'value' AND ". A null
                            // value is compared as the empty string. The chain is closed by the
                            // $action_operation test appended below.
                            query.append(String.format("%s = '%s' AND ", fieldPK, escapeLiteral(s)));
                            rowNotExists=false;
                        }
                    }

                }
            }

            // The entity has key fields but the row carries none of them, so "WHERE  0" is
            // returned and the query yields no rows.
            if(rowNotExists){
                query.append(" 0");
                return  query.toString();
            }
        }
        // With no PK fields at all, this is the whole condition, so any row in state 'X' counts as
        // existing. With keys, it restricts the key match to rows in state 'X'.
        query.append(" $action_operation = 'X'");
		return query.toString();
	}

	public static String checkRowExists(String entityName,EntityRow row) {

		StringBuilder query=new StringBuilder(String.format("SELECT * FROM %s WHERE", entityName));

		// Matches only on the hidden $PK column. A null or empty $PK gives "WHERE 0", which
		// selects nothing.
		String pk=row.getColumnValue("$PK");

        if(pk!=null && pk.length()>0){
			query.append(String.format(" [$PK] = '%s'",escapeLiteral(pk)));
		}else{
            query.append(" 0");
        }

		return query.toString();
	}

	/*
	 * END EntityVersions
	 */

	public static String getDataEntity(String entityName, RelationSchema relation, String fieldValue,SQLiteConnector.ActionOperation action,String sql,int index,int limit){
        String query;
        fieldValue=escapeLiteral(fieldValue);
        // %1$s lets the same table prefix fill every placeholder. For UPDATE on "Orders" this
        // becomes Orders.[$action_operation] = 'U'. Any action not listed below, including null,
        // keeps 'X'.
        String strType="%1$s.[$action_operation] = 'X'";

        if(action==SQLiteConnector.ActionOperation.INSERT){
            strType="%1$s.[$action_operation] = 'I'";
        }else if(action== SQLiteConnector.ActionOperation.UPDATE){
            strType="%1$s.[$action_operation] = 'U'";
        }else if(action== SQLiteConnector.ActionOperation.DELETE){
            strType="%1$s.[$action_operation] = 'D'";
        }
        else if(action== SQLiteConnector.ActionOperation.INSERT_UPDATE){
            strType="(%1$s.[$action_operation] = 'I' OR %1$s.[$action_operation] = 'U')";
        }

		// A non-empty sql fragment takes priority over the relation. It is ANDed with the state
		// filter on entityName as written.
		if(sql!=null && !sql.equals("")){
			query=String.format("SELECT rowid,* FROM %s WHERE %s AND %s",entityName,String.format(strType,entityName),sql);
		}else if(relation!=null){
            // In a self-relation, rows are filtered on the destination field directly, with no
            // join. In that case only getDestinationField is used.
            if(relation.getDestinationEntity().equals(relation.getSourceEntity())){
                query=String.format("SELECT rowid,* FROM %s WHERE %s = '%s' AND %s",
                        relation.getDestinationEntity()
                        , relation.getDestinationField()
                        , fieldValue,String.format(strType,relation.getDestinationEntity()));
            }else {
                // Otherwise destination rows are joined to source rows on sourceField and filtered
                // on the destination field value. Only the destination rowid is selected
                // explicitly, so rowid refers to the destination table.
                query=String.format("SELECT %s.rowid,* FROM %s INNER JOIN %s ON %s.%s = %s.%s WHERE %s.%s = '%s' AND %s",
                        relation.getDestinationEntity()
                        , relation.getDestinationEntity()
                        , relation.getSourceEntity()
                        , relation.getDestinationEntity()
                        , relation.getDestinationField()
                        , relation.getSourceEntity()
                        , relation.getSourceField()
                        , relation.getDestinationEntity()
                        , relation.getDestinationField()
                        , fieldValue,String.format(strType,relation.getDestinationEntity()));
            }

		}else{
			query=String.format("SELECT rowid,* FROM %s WHERE %s",entityName,String.format(strType,entityName));
		}

        if(limit>0){
            // index counts pages, not rows. With index 2 and limit 50 this appends LIMIT 100,50,
            // which in SQLite skips 100 rows and returns up to 50. A limit of 0 or less returns
            // every match.
            query=query.concat(String.format(" LIMIT %s,%s",index*limit,limit));
        }

		return query;
	}

    public static String getDataToShow(String entityName, RelationSchema relation, String fieldValue,String sql,int index,int limit,String ordeByField){
        String query;

        fieldValue=escapeLiteral(fieldValue);
        // Rows shown are those in state 'X' or not yet marked ready to send. This includes local
        // inserts and edits that are still pending.
        String strShowCondition="(%1$s.[$action_operation] = 'X' OR %1$s.[$ready_to_send] = 'false')";

        if(sql!=null && !sql.equals("")){
            query=String.format("SELECT rowid,* FROM %s WHERE %s AND %s",entityName,String.format(strShowCondition,entityName),sql);
        }else if(relation!=null){
            if(relation.getDestinationEntity().equals(relation.getSourceEntity())){
                query=String.format("SELECT rowid,* FROM %s WHERE %s = '%s' AND %s",
                        relation.getDestinationEntity()
                        , relation.getDestinationField()
                        , fieldValue,String.format(strShowCondition,relation.getDestinationEntity()));
            }else {
                query=String.format("SELECT %s.rowid,* FROM %s INNER JOIN %s ON %s.%s = %s.%s WHERE %s.%s = '%s' AND %s",
                        relation.getDestinationEntity()
                        , relation.getDestinationEntity()
                        , relation.getSourceEntity()
                        , relation.getDestinationEntity()
                        , relation.getDestinationField()
                        , relation.getSourceEntity()
                        , relation.getSourceField()
                        , relation.getDestinationEntity()
                        , relation.getDestinationField()
                        , fieldValue,String.format(strShowCondition,relation.getDestinationEntity()));
            }

		}else{
			query=String.format("SELECT rowid,* FROM %s WHERE %s",entityName,String.format(strShowCondition,entityName));
		}

        if(ordeByField!=null && ordeByField.length()>0){
            // The ORDER BY clause must come before LIMIT, which is why it is appended first. The
            // field is inserted as given.
            query = query.concat(String.format(" ORDER BY %s",ordeByField));
        }


        if(limit>0){
            query=query.concat(String.format(" LIMIT %s,%s",index*limit,limit));
        }

		return query;
	}

    public static String getDataToSend(String entityName,long milis,int index,int limit){
        // Selects inserted or updated rows that are ready to send and whose $update_date plus
        // $delay is at or before milis. For example, $update_date 1000 and $delay 500 become
        // eligible once milis reaches 1500.
        String query=String.format("SELECT rowid,* FROM %s WHERE ([$action_operation] = 'I' OR [$action_operation] = 'U') AND [$ready_to_send] = 'true' AND ([$update_date] + [$delay]) <= %s",entityName,milis);

        if(limit>0){
            query=query.concat(String.format(" LIMIT %s,%s",index*limit,limit));
        }

        return query;
    }

	/**
	 * This method returns the query to find a rowid
	 * @param entityName
	 * @param row
	 * @param fields
	 * @return
	 */
	public static String getRowId(String entityName,EntityRow row,ArrayList<FieldVersion> fields) {
		ArrayList<String> pks = new ArrayList<String>();
		for (FieldVersion f : fields) {
			if (f.isPK()) {
				pks.add(f.getName());
			}
		}

		StringBuilder query=new StringBuilder(String.format("SELECT rowid FROM %s",entityName));

        if(pks.size()>0){
            query.append(" WHERE ");

            for (EntityColumn column:row.getColumns()){
                String s = column.getValue()!=null?String.valueOf(column.getValue()):"";
                for (String fieldPK : pks) {
                    if(column.getName().equals(fieldPK)){
                        // Builds one "pk = 'value' AND " term per PK column found in the row. The
                        // delete below strips the final "AND " (four characters), leaving a
                        // trailing space.
                        query.append(String.format("%s = '%s' AND ", fieldPK, escapeLiteral(s)));
                    }
                }
            }
            query.delete(query.length() - ("AND".length() + 1), query.length());
        }

		return query.toString();
	}	

	public static String getRowId(String entityName, EntityRow row) {

		StringBuilder query=new StringBuilder(String.format("SELECT rowid FROM %s",entityName));

		query.append(" WHERE ");

		boolean rowNotExists=true;
		String pk="$PK";

		for (EntityColumn column:row.getColumns()){
			if(column!=null ){
				// Stops at the first column named $PK. If none is found, "WHERE  0" makes the
				// query return nothing.
				if(column.getName().equals(pk)){
					query.append(String.format("[%s] = '%s'",pk,escapeLiteral(String.valueOf(column.getValue()))));
					rowNotExists=false;
					break;
				}
			}
		}

		if(rowNotExists){
			query.append(" 0");
		}

		return  query.toString();
	}

	/*
	 * Last_Synchro_Date
	 */

	public static String getLastSynchroDate(SQLiteConnector.LastSynchroType type,String client,String appId,String layoutId,String name) {
		String compType,compClient,compAppId,compLayoutId;

		client=escapeLiteral(client);
		appId=escapeLiteral(appId);
		layoutId=escapeLiteral(layoutId);
		name=escapeLiteral(name);


		// The type's toString text is used for the match. Each of the five parameters below
		// follows the same rule: a non-empty value is matched with LIKE, while null or empty must
		// be NULL in the table.
		String strTtype=type.toString();
		if(strTtype!=null && strTtype.length()!=0){
			compType=String.format("LIKE '%s'",strTtype);
		}else{
			compType="IS NULL";
		}

		if(client!=null && client.length()!=0){
			compClient=String.format("LIKE '%s'",client);
		}else{
			compClient="IS NULL";
		}

		if(appId!=null && appId.length()!=0){
			compAppId=String.format("LIKE '%s'",appId);
		}else{
			compAppId="IS NULL";
		}

		if(layoutId!=null && layoutId.length()>0){
			compLayoutId=String.format("LIKE '%s'",layoutId);
		}else{
			compLayoutId="IS NULL";
		}

        String compName;

        if(name!=null && name.length()!=0){
            compName=String.format("LIKE '%s'",name);
        }else{
            compName="IS NULL";
        }

		// DATE is TEXT, so DESC sorts by SQLite's text comparison. The first row returned holds
		// the greatest DATE string among the matches.
		String query = "SELECT DATE FROM _Last_Synchro_Date WHERE [TYPE] %s AND [CLIENT] %s  AND [APP] %s AND [LAYOUT] %s AND [NAME] %s ORDER BY DATE DESC";

		return String.format(query, compType, compClient, compAppId, compLayoutId,compName);
	
	}


    public static String getDeviceInfo(){
        String query="SELECT * FROM _DeviceInfo";

        return query;
    }

    public static String deleteLastDeviceInfo(){
        // Removes a single row: whichever rowid the unordered subquery returns first.
        String query="DELETE FROM _DeviceInfo WHERE rowid = (SELECT rowid FROM _DeviceInfo LIMIT 1)";

        return query;
    }

    public static String deleteDeviceInfo(){
        String query="DELETE FROM _DeviceInfo";

        return query;
    }

	/*
	 * END Last_Synchro_Date
	 */

	public static String dropEntity(String entityName){

		String query="DROP TABLE "+entityName;

		return query;
	}

	public static String getEntityNames(){

		// Lists every sqlite_master name except the three bookkeeping tables and android_metadata.
		String query="SELECT name FROM sqlite_master WHERE name <> '_DeviceInfo' AND  name  <> '_Last_Synchro_Date' AND name <> '_Login' AND name <> 'android_metadata'";

		return query;
	}

	/*
	 * _Login
	 */

	/**
	 * This query has info for a login
	 * @param login
	 * @param password
	 * @param client
	 * @return
	 */
	public static String login(String login, String password, String client) {
		String query="SELECT * FROM _Login WHERE USER='%s' AND PASSWORD='%s' AND CLIENT='%s'";

		// All three values are escaped and must match exactly, since = is used here rather than
		// LIKE.
		return String.format(query,escapeLiteral(login),escapeLiteral(password),escapeLiteral(client));

	}

    public static String getRowsCount(String entityName){
        // Counts only rows flagged ready to send; rows still being edited are left out.
        String query="SELECT COUNT(*) FROM %s WHERE [$ready_to_send] = 'true'";

        return String.format(query,entityName);
    }

    public static String deleteRows(String entityName,int limit,boolean allRows){

        String query=String.format("DELETE FROM %s ",entityName);

        // Without allRows, rows in state 'X' are kept. With allRows, "WHERE 1" matches everything
        // so the LIMIT term can still be joined with AND.
        if(!allRows){
            query=query.concat("WHERE $action_operation  <> 'X'");
        }else{
            query=query.concat("WHERE 1 ");
        }

        if(limit>0){
            query=query.concat(" AND rowid IN (SELECT rowid FROM "+String.format("%s WHERE $action_operation = 'I' OR $action_operation = 'U' LIMIT %s)",entityName,String.valueOf(limit)));
        }
        return query;
    }

    public static String deleteRowByPK(String entityName,String pk){

        String query=String.format("DELETE FROM %s WHERE [$PK] = '%s'",entityName,escapeLiteral(pk));

        return query;
    }

    public static String getLogin(){

        return "SELECT * FROM _Login";
    }

	/*
	 * END _Login
	 */

    public static String deleteLastSynchroDate(){
        String query=String.format("DELETE FROM _Last_Synchro_Date");

        return query;
    }

	/**
	 * Uses the same LIKE / IS NULL matching as getLastSynchroDate, so the delete removes exactly
	 * the rows that lookup would find.
	 */
	public static String deleteLastSynchroDate(SQLiteConnector.LastSynchroType type,String client,String appId,String layoutId,String name) {
		String compType,compClient,compAppId,compLayoutId;

		client=escapeLiteral(client);
		appId=escapeLiteral(appId);
		layoutId=escapeLiteral(layoutId);
		name=escapeLiteral(name);


		String strTtype=type.toString();
		if(strTtype!=null && strTtype.length()!=0){
			compType=String.format("LIKE '%s'",strTtype);
		}else{
			compType="IS NULL";
		}

		if(client!=null && client.length()!=0){
			compClient=String.format("LIKE '%s'",client);
		}else{
			compClient="IS NULL";
		}

		if(appId!=null && appId.length()!=0){
			compAppId=String.format("LIKE '%s'",appId);
		}else{
			compAppId="IS NULL";
		}

		if(layoutId!=null && layoutId.length()>0){
			compLayoutId=String.format("LIKE '%s'",layoutId);
		}else{
			compLayoutId="IS NULL";
		}

		String compName;

		if(name!=null && name.length()!=0){
			compName=String.format("LIKE '%s'",name);
		}else{
			compName="IS NULL";
		}

		String query = "DELETE FROM _Last_Synchro_Date WHERE [TYPE] %s AND [CLIENT] %s  AND [APP] %s AND [LAYOUT] %s AND [NAME] %s";

		return String.format(query, compType, compClient, compAppId, compLayoutId,compName);
	}

    public static String changeActionOperation(String entityName,SQLiteConnector.ActionOperation action,int limit){

        String query="UPDATE %s SET $action_operation = '%s'";

        // Only INSERT, UPDATE and DELETE map to their own letters. Any other action, including
        // INSERT_UPDATE, writes 'X'.
        String action_operation="X";

        if(action==SQLiteConnector.ActionOperation.INSERT){
            action_operation="I";
        }else if(action== SQLiteConnector.ActionOperation.UPDATE){
            action_operation="U";
        }else if(action== SQLiteConnector.ActionOperation.DELETE){
            action_operation="D";
        }

        query=String.format(query, entityName, action_operation);

        if (limit > 0) {
            query = query.concat(String.format(" WHERE rowid IN (SELECT rowid FROM %s WHERE $action_operation = 'I' OR $action_operation = 'U' LIMIT %s)", entityName, String.valueOf(limit)));
        }

        return query;
    }

	/*
	 * _Login
	 */

	public static String createLogin(){
		// Holds the credentials that login() matches against. All three columns are required.
		return "CREATE TABLE [_Login] ([USER] TEXT  NOT NULL,[PASSWORD] TEXT  NOT NULL,[CLIENT] TEXT NOT NULL)";
	}

	public static String createLastSynchroDate(){
		// Every column is nullable so that IS NULL can stand for an absent type, client, app,
		// layout or name in the lookup and delete queries.
		return "CREATE TABLE [_Last_Synchro_Date] ([TYPE] TEXT NULL,[CLIENT] TEXT  NULL,[APP] TEXT  NULL,[LAYOUT] TEXT  NULL,[NAME] TEXT  NULL,[DATE] TEXT  NULL )";
	}

	public static String createDeviceInfo(){

		return "CREATE TABLE [_DeviceInfo] ([STORAGE] TEXT  NULL,[BATERY] TEXT  NULL,[DATETIME] TEXT  NULL,[ICC] TEXT  NULL,[IMEI] TEXT  NULL,[MEMORY] TEXT  NULL,[XCOORD] TEXT  NULL,[YCOORD] TEXT  NULL,[ZCOORD] TEXT  NULL)";
	}

	/*
	 * END _Login
	 */


}
