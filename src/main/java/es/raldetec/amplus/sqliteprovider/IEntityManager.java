package es.raldetec.amplus.sqliteprovider;

import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.data.services.DeviceInfo;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.RelationSchema;

import java.util.ArrayList;

/**
 * Storage contract for the local SQLite database: login data, authorised devices, synchronisation
 * bookkeeping, and entity tables described by EntityVersion. Several methods take
 * SQLiteConnector.LastSynchroType or SQLiteConnector.ActionOperation, so implementations depend on
 * those enums.
 */
public interface IEntityManager {
	
	/**
	 * Interface fields are implicitly public static final. This value is a compile-time constant
	 * false and is inlined into every class that reads it, so changing it requires recompiling
	 * those classes.
	 */
	public static final boolean LOCKED = false; 

	/***********************************************************************************************
	 * Abre y/o crea la base de datos
	 * 
	 * @param dbName Nombre de la base de datos a abrir
	 **********************************************************************************************/
	public abstract void open(String dbName);
	/***********************************************************************************************
	 * Cierra la BDD
	 **********************************************************************************************/
	public abstract void close();
	/***********************************************************************************************
	 * Inicializa la BDD abriendola si es posible o creandola si no existe
	 * 
	 * @param appPath Ruta donde residirá la BDD
	 **********************************************************************************************/
	public abstract void initDB(String appPath);
	/***********************************************************************************************
	 * Comprueba las credenciales contra los datos de autenticación guardados en el dispositivo
	 * 
	 * @param userName Usuario
	 * @param userPassword Password
	 * @param client Cliente
	 * @return true si coinciden con las guardadas
	 **********************************************************************************************/
	public abstract boolean login(String userName, String userPassword, String client);
	/***********************************************************************************************
	 * Guarda los datos de autenticación en el dispositivo
	 * 
	 * @param userName Usuario a grabar
	 * @param userPassword Password a grabar
	 **********************************************************************************************/
	public abstract void saveLogin(String userName, String userPassword, String userUrl);
	/***********************************************************************************************
	 * Obtenemos el objeto credentials con los datos de autenticación del dispositivo
	 * 
	 * @return Credential con las credenciales almacenadas en el dispositivo
	 **********************************************************************************************/
	public abstract Credentials getLogin();
	/***********************************************************************************************
	 * Grabamos la información sobre un dispositivo en la BBDD
	 **********************************************************************************************/
	public abstract void saveDeviceInfo(DeviceInfo deviceInfo);
	/***********************************************************************************************
	 * Devolvemos la lista de dispositivos autorizados almacenada en la BBDD
	 **********************************************************************************************/
	public abstract ArrayList<DeviceInfo> getDeviceInfoList();
	/***********************************************************************************************
	 * Borra la información de dispositivos autorizados
	 **********************************************************************************************/
	public abstract void deleteDeviceInfo();
	/***********************************************************************************************
	 * Borra el último dispositivo grabado en la base de datos
	 **********************************************************************************************/
	public abstract void deleteLastDeviceInfo();
	/***********************************************************************************************
	 * Guarda la información de la última sincronización realizada
	 * 
	 * @param lastSynchroType 		Tipo de la última sincronización realizada (BBDD, UPDATE, NEWVERSION ...)
	 * @param appName 				Nombre de la entidad o sección actualizada (productos, pedidos ...)
	 * @param username 				Nombre del usuario
	 * @param deviceIMEI 			IMEI del dispositivo
	 * @param lastSynchroDateTime 	Fecha y hora de la última sincronización
	 **********************************************************************************************/
	public abstract void saveLastSynchroDate(SQLiteConnector.LastSynchroType lastSynchroType, String appName, String username, String deviceIMEI,
			String lastSynchroKey, String lastSynchroDateTime);
	/***********************************************************************************************
	 * Obtenemos la fecha de la última sincronización realizada con la aplicación remota
	 * 
	 * @param lastSynchroType 		Tipo de la última sincronización realizada (BBDD, UPDATE, NEWVERSION ...)
	 * @param appName 				Nombre de la entidad o sección actualizada (productos, pedidos ...)
	 * @param username 				Nombre del usuario
	 * @param deviceIMEI 			IMEI del dispositivo
	 * 
	 * @return Fecha de la última sincronización
	 **********************************************************************************************/
	public abstract String getLastSynchroDate(SQLiteConnector.LastSynchroType lastSynchroType, String appName, String username, String deviceIMEI,
			String lastSynchroKey);
	/***********************************************************************************************
	 * Borramos la última sincronización grabada para la aplicación principal - maestros, aplicaciones, 
	 * etc. 
	 **********************************************************************************************/
	public abstract void deleteLastSynchroDate();
	/***********************************************************************************************
	 * Borra la información de una sincronización para un key específico o para toda la sincronizacion
	 * 
	 * @param lastSynchroType Tipo de la sincronización
	 * @param appName Nombre de la entidad a sincronizar
	 * @param username Nombre de usuario
	 * @param deviceIMEI IMEI del dispositivo
	 * @param lastSynchroKey Llave de la sincronización
	 **********************************************************************************************/
	public abstract void deleteLastSynchroDate (SQLiteConnector.LastSynchroType lastSynchroType, String appName, String username, String deviceIMEI,
			String lastSynchroKey);
	/***********************************************************************************************
	 * Creamos la BDD con una versión de las Entidades de datos especificada
	 * 
	 * @param entity Versión que se aplica en el dispositivo
	 **********************************************************************************************/
	public abstract void createEntity(EntityVersion entity);
	/***********************************************************************************************
	 * Insertamos los datos de una entidad en la BDD
	 * 
	 * @param entity Entidad con los datos a grabar en la base de datos
	 * @param action Tipo de acción especificada para los datos que se aplicará a la operación
	 * @param sync Los datos son originados por el sistema
	 **********************************************************************************************/
	public abstract boolean insertEntity(EntityVersion entity, SQLiteConnector.ActionOperation action, boolean sync);
	/***********************************************************************************************
	 * Borrar las tablas correspondientes a una versión de entidad
	 **********************************************************************************************/
	public abstract void dropEntities();
	/***********************************************************************************************
	 * Obtiene los registros de una entidad especificada en la version del dispositivo (subyacente
	 * en la versión que corresponda de la entidad.
	 * 		
	 * @param entity Entidad de la que se obtienen los datos mediante consulta en la base de datos
	 * @param operationId Identificador de la operación para la que se quieren obtener los datos
	 **********************************************************************************************/
	public abstract void getDataToSend(EntityVersion entity, int operationId, int limitData);
	/***********************************************************************************************
	 * Obtiene los datos de una entidad
	 * 
	 * @param entity Entidad a recargar con los datos recogidos de la base de datos
	 * @param action Acción sobre los datos de la entidad para obtener los datos
	 * @param withDetails Indica si se recuperan también los detalles de la entidad 
	 **********************************************************************************************/
	public abstract void getDataEntity(EntityVersion entity, RelationSchema relation, String keyValue,
			SQLiteConnector.ActionOperation action, String keyword, int limit, int offset, boolean withDetails);
	/***********************************************************************************************
	 * Borra los registros de las tablas de una entidad
	 * 
	 * @param entity Entidad para la que se borran los datos
	 **********************************************************************************************/
	public abstract void deleteRows(EntityVersion entity);
	/***********************************************************************************************
	 * Borra las filas correspondiente a una operación específica
	 *  
	 * @param entity Entidad de la que se borran los datos
	 * @param operationId Identificador de la operación de la que se tienen que 
	 * borrar los datos de la entidad especificada
	 * @param sending Determina si los registros a borrar son para el servidor o desde una sincronización
	 **********************************************************************************************/
	public abstract void deleteRows(EntityVersion entity, int operationId, boolean sending);
	/***********************************************************************************************
	 * Obtenemos los registros a mostrar en una vista de listado de datos de una entidad especificada.
	 * Se utiliza para los reportes con paginación de datos tal como se trata de mostrar la información
	 * en pantalla. 
	 * 
	 * @param entity Entidad origen
	 * @param where Cadena con el where SQL si se necesita
	 * @param orderBy Cadena con el order by SQL si se necesita
	 * @param pageNumber Número de página de datos a mostrar
	 * @param rowsPerPage Número de registros por página a mostrar
	 * @param distinct Mostrar información distinta
	 **********************************************************************************************/
	public abstract void getDataToShow(EntityVersion entity, RelationSchema relation, 
			String where, String orderBy, int pageNumber, int rowsPerPage, boolean distinct, String selection);
	/***********************************************************************************************
	 * Obtenemos el número de register de una tabla
	 * 
	 * @param tableName Tabla de la que se quiere obtener el número de registros
	 * @return Número de registros de la tabla solicitada
	 **********************************************************************************************/
	public abstract int getRowsCount(String tableName);
	
}
