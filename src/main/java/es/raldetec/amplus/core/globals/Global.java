package es.raldetec.amplus.core.globals;

import android.content.Context;

import es.raldetec.amplus.communications.ChannelSelector;
import es.raldetec.amplus.communications.ChannelSelector.Channel;
import es.raldetec.amplus.cryptographer.Cryptographer.EncryptType;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.configuration.Configuration;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.services.ApplicationVersion;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.EntityWork;
import es.raldetec.amplus.data.services.User;
import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.managers.WebServiceManager;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.Files;
import es.raldetec.amplus.utils.Util;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.responses.ServiceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Process-wide static state shared across the app; deleteGlobals clears most of it at exit.
 */
public class Global
{
    public static final boolean _DEBUG = false;

    public static final int AMPLUS_PLATFORM_VERSION = 2;
    public static final int DEVICE_PLATFORM_VERSION = 2;
    public static final String PLATFORM_NAME = "Android";

    /**
     * Cleared by Exit and on back press so background loops can stop.
     */
    public static boolean _Running = true;

    public static Configuration _Config;                    //Configuración
    public static Context _Context;                         //Contexto
    public static Credentials _Credentials;                 //Credenciales
    public static SecurityToken _Token;                     //Token de seguridad
    public static ArrayList<EntityVersion> _Entities;       //Array con las entidades actualmente instaladas
    public static ArrayList<ServiceInfo> _Services;         //Services
    public static ApplicationVersion _App;                   //Lista de aplicaciones disponibles para el usuario autenticado
    public static EntityVersion _Entity;                     //Entidad actualmente seleccionada
    public static EntityWork _EntityWork;                   //Entidad en la que se esta trabajando en background screen
    public static User _User;

    public static int BatteryLevel = 0;
    public static String VERSION_NAME = "1.0";

    public static String CURRENT_URL = "";

    public static boolean DB_ENCRYPTED = false;
    public static final String DB_NAME = "AMPlus.s3db";
    public static String IMEI = "";

    public final static String DECIMAL_SEPARATOR = ".";

    /**
     * Created lazily by the getters below and kept for the process.
     */
    static WebServiceManager WSMGR;
    static EntityManager DBMGR;

    private static final String LOGIN_URL_PATH = "Data/core/layout/mobile/screens/loginScreen.html";
    private static final String APPLIST_URL_PATH = "Data/core/layout/mobile/screens/appListScreen.html";

    /**
     * Only clears the running flag; nothing is torn down here.
     */
    public static void Exit()
    {
        _Running = false; //detiene la aplicación
    }


    /**
     * Init globals objects
     */
    public static void initGlobals()
    {
        // Starts with an empty token, so code reading _Token gets an object rather than null.
        _Token = new SecurityToken("");
        _Entity = null;
        _EntityWork = null;
        _App = null;
        _Credentials = null;
        _User = null;
    }


    /**
     * Delete all globals instances
     */
    public static void deleteGlobals()
    {
        // _Services, _Config and _Context are nulled too, so calling anything that reads them
        // after this fails.
        _App = null;
        _Config = null;
        _Context = null;
        _Credentials = null;
        _Entities = null;
        _Entity = null;
        _EntityWork = null;
        _Services = null;
        _Token = null;
        _User = null;
    }

    public static String getLoginUrl()
    {
        return "file://".concat(Path.getAppDir().concat(LOGIN_URL_PATH));
    }

    public static String getAppListUrl()
    {
        return "file://".concat(Path.getAppDir().concat(APPLIST_URL_PATH));
    }

    /**
     * Devuelve el canal activo
     * @param context
     * @return
     */
    public static int getActiveChannel(Context context)
    {
        // Maps the channel to a numeric code: GPRS 1, 3G 2, WiFi 3, Dock 4, none or unknown 5.
        int result = 5;

        //obtenemos el canal activo
        Channel channel = ChannelSelector.getChannel(context);

        //asignamos el canal al resultado
        if(channel == Channel.GPRS)
            result = 1;
        else if(channel == Channel._3G)
            result = 2;
        else if(channel == Channel.WiFi)
            result = 3;
        else if(channel == Channel.Dock)
            result = 4;
        else if(channel == Channel.None)
            result = 5;

        return result;
    }


        /**
     * Returns if the SoapException is an invalid or expired token
     * @param ex
     * @return
     */
    public static boolean checkTokenFailed(SoapException ex)
    {
        // Any fault whose text contains lower-case "token" counts as a token failure.
        return ex.getFault().getFaultString().contains("token");
    }
    
    
    /**
     * Load configuration from files
     * @param context
     */
    public static void loadConfig(Context context)
    {
        // The on-disk config is AES-encrypted with the device ID, while the bundled asset is
        // plain, so the two branches read differently.
        InputStream is;
        String path = Path.getDataDir() + "config.xml";

        boolean oldConfig = false;

        //check if exist config file on disk
        File config = new File(path);
        // A new Configuration is built on every call, so values not saved are lost on reload.
        _Config = new Configuration();

        if(!config.exists())
        {
            //load default configuration file
            try
            {
                is = context.getResources().getAssets().open("config.xml");
                // A failed read leaves the default empty configuration in use.
                _Config.loadData(is);
                is.close();
            }
            catch (IOException e)
            {
                AMPLogger.warn(e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        else
        {
            // An existing file is not saved again, keeping the user's stored values.
            oldConfig = true;

            //load old config file to avoid lost the values saved
            try
            {
                is = new FileInputStream(config);

                // The key is derived from this device's ID, so the file cannot be read on another
                // device.
                EncryptType type = EncryptType.AES;
                String pass = Util.getDeviceID(_Context);

                //decrypt file content
                String strDecrypt = FilesData.getFileDecrypt(is, type, pass);

                // An IOException here leaves _Config only partly loaded.
                _Config.loadData(strDecrypt);
            }
            catch(IOException e)
            {
                AMPLogger.warn(e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        //change services manually
        changeServiceUrl(_Config.getURLServices());

        // Only the first load from assets writes the encrypted copy; later runs reuse it.
        if(!oldConfig)
            saveConfig();

        //load default language
        _Config.setCurrentLanguage(_Config.getConfigLanguage());

        //set default credentials
        _Credentials = _Config.getDefaultCredentials();

    }


    /**
     * Requires loadConfig first, since it reads the current language from _Config.
     */
    public static void loadLanguages()
    {
        //get current language
        LanguageManager.loadLanguages(_Config.getCurrentLanguage());

        //copy html files
        LanguageManager.copyHTMLFiles();
    }

    /**
     * Save configuration
     */
    public static void saveConfig()
    {
        // Must use the same type and key as loadConfig reads with, or the saved file cannot be
        // decrypted.
        String path = Path.getDataDir();
        String fName = "config.xml";

        Serializer ser = new Serializer();
        _Config.serialize(ser, true);

        EncryptType type;
        String pass;

        type = EncryptType.AES;
        pass = Util.getDeviceID(_Context);

        FilesData.saveFileEncrypt(ser.toXML(), path, fName, type, pass);
    }
    
    
    /**
     * Needs _Services already set up; keeps its first entry and appends the new services after it.
     */
    public static void changeServices(ArrayList<ServiceInfo> newServices)
    {
        if (newServices != null)
        {
            // Removing from the end keeps earlier indexes stable while shrinking the list.
            if(_Services.size() > 1)
            {
                //keep only the first service, removing from the end
                for(int i = _Services.size() - 1; i >= 1; i--)
                {
                    _Services.remove(i);
                }
            }

            for (ServiceInfo service : newServices)
                _Services.add(service);
        }
    }
    
    
    /**
     * Change service URL from Global._Services var
     */
    public static void changeServiceUrl(String url)
    {
        // Resets the list to a single entry for the given URL.
        if (_Services == null)
            _Services = new ArrayList<ServiceInfo>();

        _Services.clear();

        _Services.add(new ServiceInfo(url, "http://AMPlus.raldetec.es/URLs", "IwsURL", "wsURLs", ""));
    }

    /**
     * Return the number of pending rows stored in the database.
     *
     * @return
     */
    public static int getDataPendingCount()
    {
        // Loads entities from disk on demand; stays 0 when no credentials or entities are
        // available.
        int total = 0;

        if(_Entities == null)
            loadEntitiesFromDisk();

        if(_Entities != null)
        {
            EntityManager dbMgr = getEntityManager();

            for(EntityVersion entity : _Entities)
            {
                if(entity != null)
                {
                    // Null entries in the list are skipped.
                    total += dbMgr.getRowsCount(entity.getName());
                }
            }
        }

        return total;
    }


    /**
     * Return the number of pending rows stored in the database for the given entity.
     *
     * @return
     */
    public static int getDataPendingCount(String entityName)
    {
        // Counts rows for one entity name only.
        int total = 0;

        EntityManager dbMgr = getEntityManager();

        total = dbMgr.getRowsCount(entityName);

        return total;
    }


    /**
     *
     * @param client
     */
    public static void deleteClientData(String client)
    {
        //delete all data
        String dir = Path.getDataDir();

        // A null or empty client is ignored, so the whole data directory is never deleted here.
        if (client != null && client.length() > 0)
        {
            dir = dir.concat(client);
            Files.deleteDirectory(dir);
        }
    }


    /**
     * Clears saved device info and sync date before dropping entities.
     */
    public static void cleanDatabase()
    {
        EntityManager dbMgr = getEntityManager();

        //delete the entity with last saved deviceInfo
        dbMgr.deleteDeviceInfo();

        //delete entity with last saved lastSynchroDate
        dbMgr.deleteLastSynchroDate();

        //drop entities from DB and preferences
        dbMgr.dropEntities();
    }


    /**
     * Delete the database file
     */
    public static void deleteDatabaseFile()
    {
        // Removes the whole database folder; the cached entity manager is not reset here.
        String path = Path.getDataBaseDir();
        Files.deleteDirectory(path);
    }


    /**
     * Returns a DB mgr
     * @return
     */
    public static EntityManager getEntityManager()
    {
        //If the folder database not exist create it
        Files.createDirectory(Path.getDataBaseDir(), false);

        // The first call fixes encryption mode and context; later DB_ENCRYPTED changes have no
        // effect.
        if(DBMGR == null)
        {
            if(DB_ENCRYPTED)
                DBMGR = new EntityManager(_Context, Path.getDataBasePath(), Util.getDeviceID(_Context));
            else
                DBMGR = new EntityManager(_Context, Path.getDataBasePath());
        }

        return DBMGR;
    }

    public static WebServiceManager getWebServiceManager()
    {
        // One manager is reused, but the services list is set again on each call so changes to
        // _Services are picked up.
        if (WSMGR == null)
        {
            WSMGR = new WebServiceManager();
        }

        WSMGR.setServices(_Services);
        return WSMGR;
    }

    /**
     * Load entity from disk
     */
    public static void loadEntitiesFromDisk()
    {
        //get current path
        if(_Credentials != null && _Credentials.getClient() != null)
        {
            // Needs a non-empty client; the path is data dir plus client name.
            String path = Path.getDataDir() + Global._Credentials.getClient();
            _Entities = FilesData.getEntitiesFromDisk(path);
        }
    }

    /**
     * Set a entity in the entityVersion list
     * @param newEntity
     */
    public static void setEntity(EntityVersion newEntity)
    {
        // Needs _Entities to be set; entities are matched by name and a duplicate is not added.
        boolean exists = false;

        if (_Entities.size() > 0)
        {
            for (EntityVersion entity : _Entities)
            {
                if (entity.getName().equals(newEntity.getName()))
                {
                    exists = true;
                    break;
                }
            }
        }

        if(!exists)
            _Entities.add(newEntity);
    }

    /**
     * Return a string with client path
     */
    public static String getClientDir()
    {
        // Needs _Credentials to be set.
        return Path.getDataDir() + Global._Credentials.getClient() + "/";
    }


    public static void loadVersionCode(Context ctx)
    {

    }


    /**
     * Delete all files inside tmp folder
     */
    public static void deleteTemporaryDir()
    {
        // Removes the temporary folder and everything in it.
        Files.deleteDirectory(Path.getTemporaryDir());
    }
}
