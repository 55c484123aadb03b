/*
 * Serves the JavaScript calls that list, download and open the user's applications: execute
 * dispatches each action name to a private flow and returns a PluginResult. GetApplications_
 * fetches the server's application list and deletes local applications it no longer lists. It then
 * downloads or reuses each application, rewrites its HTML screens with the shared scripts, styles
 * and meta tags, creates its entity tables and pages its data into the local database, while
 * resource threads run in the background and are polled before the progress dialog closes. The
 * downloaded list is kept in the static mApps and saved as apps.xml, which the list actions read.
 * LoadApplication and LoadLatestVersionApp look the id up in mApps, so they only find an
 * application after GetApplications_ has run in the same process; they then refresh online data
 * and return a file URL for the main screen.
 */
package es.raldetec.amplus.core.plugins;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.util.Log;
import android.view.Display;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import es.raldetec.amplus.communications.NetworkState;
import es.raldetec.amplus.core.R;
import es.raldetec.amplus.core.activities.ConfigActivity;
import es.raldetec.amplus.core.activities.RequestCodes;
import es.raldetec.amplus.core.exceptions.TokenException;
import es.raldetec.amplus.core.globals.FilesData;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.GlobalService;
import es.raldetec.amplus.core.globals.LanguageManager;
import es.raldetec.amplus.core.globals.LastSynchroDateManager;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.globals.SystemVariables;
import es.raldetec.amplus.core.threads.ResourcesThread;
import es.raldetec.amplus.core.threads.ResourcesThread.ResourceType;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;
import es.raldetec.amplus.data.configuration.Synchronization.SyncronizationType;
import es.raldetec.amplus.data.device.LayoutDefinition;
import es.raldetec.amplus.data.device.LayoutScreen;
import es.raldetec.amplus.data.device.actionbinding.ActionBinding;
import es.raldetec.amplus.data.device.entity.Entity;
import es.raldetec.amplus.data.device.entity.EntityColumn;
import es.raldetec.amplus.data.device.entity.EntityRow;
import es.raldetec.amplus.data.html.HTMLBaseField;
import es.raldetec.amplus.data.html.HTMLListField;
import es.raldetec.amplus.data.html.HTMLListFieldItem;
import es.raldetec.amplus.data.html.HTMLScreen;
import es.raldetec.amplus.data.services.AMPlusVersion;
import es.raldetec.amplus.data.services.ApplicationVersion;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.EntityWork;
import es.raldetec.amplus.data.services.FieldVersion;
import es.raldetec.amplus.data.services.Filter;
import es.raldetec.amplus.data.services.FilterGroup;
import es.raldetec.amplus.data.services.Identifier;
import es.raldetec.amplus.data.services.Language;
import es.raldetec.amplus.data.services.Platform;
import es.raldetec.amplus.data.services.SchemaVersion;
import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.managers.WebServiceManager;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.DateTime;
import es.raldetec.amplus.utils.Files;
import es.raldetec.amplus.utils.Util;
import es.raldetec.amplus.utils.blobs.BlobManager;
import es.raldetec.amplus.utils.blobs.DataBlob;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.responses.AppVersionListResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PGApplicationsPlugin extends BasePlugin {
	
	/**
	 * Static, so it is shared by every instance of the plugin. getApplications replaces it with
	 * whatever the server returns, and getAppById searches only this list, never apps.xml.
	 */
	static ArrayList<ApplicationVersion> mApps = new ArrayList<ApplicationVersion>();
	
	/**
	 * Appended to each screen's body in this order, after the inline start-up script, so the
	 * utility libraries load before the UI components, the PhoneGap connector and the core scripts
	 * that use them. The paths are relative to the saved HTML file.
	 */
	static final String[] SCRIPTS = 
		{
		 	"../../core/lib/utils/zepto.min.js",
		 	"../../core/lib/utils/iscroll.js",
			"../../core/lib/utils/phonegap.js",
			
			"../../core/lib/ui/mobile/AMM.MobileUI.js",
			
			"../../core/lib/ui/mobile/AMM.MobileUI.TextField.js", 	
			"../../core/lib/ui/mobile/AMM.MobileUI.ComboField.js", 	
			"../../core/lib/ui/mobile/AMM.MobileUI.ListField.js", 	
			"../../core/lib/ui/mobile/AMM.MobileUI.CheckField.js", 
			"../../core/lib/ui/mobile/AMM.MobileUI.ImageField.js", 
			"../../core/lib/ui/mobile/AMM.MobileUI.TextAreaField.js",
			"../../core/lib/ui/mobile/AMM.MobileUI.PaintComponent.js",
			"../../core/lib/ui/mobile/AMM.MobileUI.LabelField.js",
			
			"../../core/lib/connectors/AMM.PhoneGapConnector.js",
			
			"../../core/lib/AMM.Core.js",
			"../../core/lib/AMM.Lib.js"
		};
	
	/**
	 * Linked in each screen's head after the charset and meta tags and before the screen's own
	 * head content, so rules in the screen's own head come later and can override them.
	 */
	static final String[] STYLES = 
		{
		 	"../../core/layout/mobile/rsc/css/h5mbp.css", 
		 	"../../core/layout/mobile/rsc/css/amplus.css"
		};
	
	/**
	 * Each pair becomes a meta tag whose name is the first element and whose content is the
	 * second.
	 */
	static final String[][] METAS = 
		{
		 	{"viewport", "width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;"},
		 	{"apple-mobile-web-app-capable", "yes"},
		 	{"apple-mobile-web-app-status-bar-style", "red"}
		};
    
	/**
	 * Prefixed to each application's icon string so that the list item's image field is a data URI
	 * the web view can show directly.
	 */
	static final String BASE64_HEADER = "data:image/jpeg;base64,";
	
	/**
	 * Runs AMM.Core.init once the DOM is loaded. On a platform reported as Win32 it runs at once;
	 * elsewhere it waits for PhoneGap's deviceready event; with no navigator object it never runs.
	 */
	static final String EMBEDDED_SCRIPT = "document.addEventListener(\"DOMContentLoaded\",function()" +
										  "{" +
										  "if(navigator)" +
										  "{" +
										  "if(navigator.platform!=\"Win32\")" +
										  "{" +
										  "document.addEventListener(\"deviceready\",function(){AMM.Core.init();},false);" +
										  "}" +
										  "else" +
										  "{" +
										  "AMM.Core.init();" +
										  "}" +
										  "}" +
										  "});";

	/**
	 * Background resource downloads. Each download method replaces its field with a newly started
	 * thread and the matching waitFor method polls it, so a second start before the wait loses the
	 * earlier reference.
	 */
	ResourcesThread mClientResources;
	ResourcesThread mApplicationResources;
	ResourcesThread mLayoutResources;
	ResourcesThread mAMPlusResources;
	ResourcesThread mLanguageResources;
	
	/**
	 * Passed to the progress dialog in getApplications. Cancelling the dialog does nothing here,
	 * and the download flow keeps running.
	 */
	DialogInterface.OnCancelListener mOnProgressBarCancel = new DialogInterface.OnCancelListener() {   
		public void onCancel(DialogInterface dialog) {
        }
    };
    
    /**
     * Executes the request and returns PluginResult.
     * @param action 		The action to execute.
     * @param args 			JSONArry of arguments for the plugin.
     * @param callbackId	The callback id used when calling back into JavaScript.
     * @return A PluginResult object with a status and message.
     */
    public synchronized PluginResult execute(String action, JSONArray args, String callbackId) {
        // Stays INVALID_ACTION for unknown actions and for list or load actions called with no
        // arguments.
        PluginResult result = new PluginResult(Status.INVALID_ACTION);
        Log.d("Plugin", action);
        
        // Any exception from a branch, such as a JSON or number parse failure, lands in the catch
        // below, which closes the progress dialog and returns whatever result was set before the
        // failure.
        try 
        {
	        if (action.equals("GetApplications_")) 
	        {
	        	result = getApplications();
	        	// Sync and language loading run after the download whether or not getApplications
	        	// returned an error.
	        	startSynchronitation();
	        	loadLanguages();	        	
	        }
	        else if (action.equals("ListApplications_")) 
	        {
	 			if(args.length()>0)
				{
		        	String json = args.getString(0);
		        	HTMLScreen screen = getScreenFromJson(json);
					result = listApplications(screen);				
				}
	        }
	        else if (action.equals("LoadApplication")) 
	        {
	 			if(args.length()>0)
				{
		        	String json = args.getString(0);
		        	HTMLScreen screen = getScreenFromJson(json);
		        	// The id is the first field of the list item the user selected, which
		        	// listApplications set to the application id.
		        	int app_id = getAppIdFromScreen(screen);
		        	result = openApplication(app_id);
				}
	        }
	        else if (action.equals("OpenConfiguration")) 
	        {
	 			openConfiguration();
	 			result = new PluginResult(Status.OK);
	        }
	        else if (action.equals("LoadLatestVersionApp")) 
	        {
        		try 
        		{
        			// Unlike LoadApplication, the id arrives as a plain integer argument. A JSON
        			// error here is printed and the result stays INVALID_ACTION.
        			int id = args.getInt(0);
        			result = openApplication(id);
				} catch (JSONException e) {e.printStackTrace();}
	        }
	        else if (action.equals("ListApplications")) 
	        {
	        	if(args.length()>0)
				{
	        		// Same as ListApplications_, but a JSON error is handled here instead of in
	        		// the outer catch, so the progress dialog is not dismissed.
	        		try 
	        		{
	    	        	String json = args.getString(0);
	    	        	HTMLScreen screen = getScreenFromJson(json);
						result = listApplications(screen);
					} catch (JSONException e) {e.printStackTrace();}
				}
	        }
        } 
        catch (Exception ex) 
        {
        	AMPLogger.warn(ex.getLocalizedMessage());
        	
        	// Closes a dialog that the failing flow may have opened and not yet closed.
        	dismissProgressDialog();
        	ex.printStackTrace();
        }
        return result;
    }

    private PluginResult listApplications(HTMLScreen screen) 
    {
    	// Returning to the list clears the application that openApplication set.
    	Global._App = null;
		Global._Entity = null;
		Global._EntityWork = null;
		
		// Only the first field is used, and only when its type is list; any other screen is
		// returned unchanged.
		if(screen.getFields().size()>0)
		{
			HTMLBaseField field = screen.getFields().get(0);
			if(field.getType().equals("list"))
			{
				// Reads apps.xml, so the list shows what the last GetApplications_ saved rather
				// than the live server list.
				ArrayList<ApplicationVersion> localApps = getApplicationsListFromDisk();
				if(localApps!=null && localApps.size()>0)
				{
					Log.d("Aplicaciones", "Hay aplicaciones");
					HTMLListField listField = (HTMLListField)field;
					// Items sent by the page are discarded and rebuilt, one per local application.
					listField.getItems().clear();
					for(ApplicationVersion app:localApps)
					{
						HTMLListFieldItem item = new HTMLListFieldItem();
						item.setFields(new ArrayList<>());
						// The value field must be added first: getAppIdFromScreen reads field 0 of
						// the selected item as the application id.
						item.putField("value", String.valueOf(app.getIdApplication().getValue()));
						item.putField("label", app.getName());
						// For example, version number 3 gives the localized text for Version
						// followed by ": 3".
						item.putField("desc", String.format("%s: %s",LanguageManager.getText("Version"),String.valueOf(app.getNumber())));
						item.putField("image", BASE64_HEADER+app.getIcon());

						listField.addItem(item);
					}
				}
				else
				{
					// With no saved list, the screen is returned with no fields at all.
					screen.getFields().clear();
				}
			}
		}
		String json = this.getJsonFromScreen(screen);
		return new PluginResult(Status.OK, json);
	}

    
	private PluginResult getApplications() 
	{
		PluginResult result = new PluginResult(Status.OK);
		
		this.showProgressBarDialog(LanguageManager.getText("DownloadingApplications"),LanguageManager.getText("DownloadingApplications"),mOnProgressBarCancel);

		// Read before anything is downloaded, so deleteMissingApps compares the previous run's
		// list with the new server list and downloadApplications can reuse earlier copies.
		ArrayList<ApplicationVersion> localApps = getApplicationsListFromDisk();
		
		// These three threads run alongside the application downloads and are waited for at the
		// end.
		downloadAMPlusResources();
		downloadLanguageResources();
		downloadClientResources();
		
		try 
		{
			// An empty or null list is reported as an error, and nothing is deleted or saved.
			mApps = GlobalService.getUserApplications();
			if(mApps!=null && mApps.size()>0)
			{
				//Borra las aplicaciones que han sido eliminadas del server..
				deleteMissingApps(localApps,mApps);
				//Descarga de aplicaciones
				downloadApplications(mApps,localApps);
				// Saved only after every application has been processed, so the local list records
				// the whole new set.
				saveApplicationsList(mApps);
			}
			else
			{
				result = new PluginResult(Status.ERROR, "No hay aplicaciones para el usuario");
			}
	    }
		catch(Exception e)
		{
			// GlobalService turns the exception into the message returned to JavaScript.
			String errorMsg = GlobalService.checkException(e);
			result = new PluginResult(Status.ERROR, errorMsg);
		}
        
        // Reached on success and on error alike, so the dialog stays open until the background
        // downloads finish.
        waitForDownloadClientResources();
        waitForDownloadLanguageResources();
        waitForDownloadAMPlusResources();
             
        dismissProgressDialog();
        
		return result;
	}
	
	private void downloadApplications(ArrayList<ApplicationVersion> apps, ArrayList<ApplicationVersion> localApps) throws TokenException
	{
		if(apps.size()>0)
		{
			Log.d("Aplicaciones", "Hay aplicaciones");
			
			int count = 0;
			int appCount = apps.size();
			// Integer division, safe because the guard above ensures at least one application: 3
			// applications give a step of 33 per application.
			int step = 100/appCount;
			
			String msg = LanguageManager.getText("Application").concat(" %s/%s");
			
			for(ApplicationVersion newApp:apps)
			{
		        ApplicationVersion oldApp = null;
		        if(localApps!=null)
				{
					// A local copy counts only if its name matches and its XML file still exists.
					// If several entries match, the last one in the list is used.
					for (ApplicationVersion localApp:localApps) 
					{
						if(localApp.getName().equals(newApp.getName()))
						{
							if(existsApplication(localApp.getName()))
							{
								oldApp = localApp;
							}
						}
					} 
				}
		        
		        count++;
		        
				updateProgressBarTitle(String.format(msg, count, appCount));
				updateProgressBarMessage(newApp.getName());
		        
		        try 
		        {	
					if(oldApp!=null)
					{
						// A higher server version number asks the user: 1 from getConfirmResult
						// accepts the new version, and any other result keeps the local one. An
						// equal or lower number reuses the local copy without asking.
						if(newApp.getNumber()>oldApp.getNumber())
						{
							showConfirmDialog(LanguageManager.getText("Application")+" "+newApp.getName(),LanguageManager.getText("NewApplicationVersion"));
							int result = this.getConfirmResult();
							if(result==1)
							{
								loadApp(newApp,true);
							}
							else
							{
								loadApp(oldApp,false);
							}
						}
						else
						{
							loadApp(oldApp,false);
						}
					}
					else
					{
						// No usable local copy exists, so the server version is loaded as new.
						loadApp(newApp,true);
					}
				}
				catch(TokenException e)
				{
					throw e;
				}
		        catch(IOException e)
		        {
		        	String errorMsg = GlobalService.checkException(e);
		        	Log.e("Descarga de aplicaciones", errorMsg);
		        }
		        catch(SoapException e)
		        {
		        	String errorMsg = GlobalService.checkException(e);
		        	Log.e("Descarga de aplicaciones", errorMsg);
		        }
        
				this.updateProgressBarSecondaryValue(step);
			}
		}
	}
	
	/**
	 * Returns the server list when the network is up and the call succeeds. On any failure, or
	 * with no network, it falls back to apps.xml, which can yield null.
	 */
	private ArrayList<ApplicationVersion> getApplicationsList()
	{
		if(NetworkState.isNetworkAvailable(Global._Context))
		{
			WebServiceManager wsMgr = Global.getWebServiceManager();
	    	
	    	try
			{
				Log.d("Aplicaciones", "Obteniendo lista de aplicaciones");
				
		    	return wsMgr.getUserApplications(Global._Token);
			}
			catch (Exception e)
			{
				Log.e("Aplicaciones", "Error al descargar aplicaciones");
				AMPLogger.warn(e.getLocalizedMessage());
		    	if(e.getClass()!=SoapException.class)
		    	{
		    		e.printStackTrace();
		    	}
			}
		}
		
		Log.d("Aplicaciones", "Cargando aplicaciones desde local");
		
		return getApplicationsListFromDisk();
	}
	
	private void saveApplicationsList(ArrayList<ApplicationVersion> apps)
	{
		String xmlAppsDir = Global.getClientDir();
		AppVersionListResponse appList = new AppVersionListResponse();
		// Wrapped in the same response type that getApplicationsListFromDisk reads back.
		appList.setAppVersions(apps);
		Log.d("Aplicaciones", "Guardado del fichero de aplicaciones en local");
		FilesData.saveObjectToFile(xmlAppsDir, "apps.xml", appList);
	}
	
	private ArrayList<ApplicationVersion> getApplicationsListFromDisk()
	{
		ArrayList<ApplicationVersion> apps = null;
		
		try
		{
	    	String xmlAppsDir = Global.getClientDir();
			AppVersionListResponse appList = new AppVersionListResponse();
			// The file name is concatenated directly, so this relies on getClientDir ending with a
			// separator, as the paths built in saveApplication also do.
			FilesData.loadObjectFromFile(xmlAppsDir+"apps.xml", appList);
			
			apps = appList.getAppVersions();
		}
		catch (FileNotFoundException e)
		{
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}
    	
    	return apps;
	}
	
	/**
	 * When online, the latest full version is always fetched and saved. newVersion only decides
	 * whether layouts are rewritten unconditionally (true) or only when the server layout differs
	 * from the local one (false).
	 */
	private void loadApp(ApplicationVersion app, boolean newVersion) throws TokenException, IOException, SoapException
	{
		if(app!=null)
		{
			this.resetProgressBarValue();
			
			// Application resources download in the background while the definition is fetched;
			// the wait near the end blocks until they finish.
			downloadApplicationResources(app);
			
			int augValue = 5;
			
			this.updateProgressBarValue(augValue);
			
			boolean overwrite = true;
			// Never null: a missing file yields an empty object whose absent layout makes
			// checkIfIsDifferentLayout return false.
			ApplicationVersion localApp = loadAppFromDisk(app.getName()); 
			
			this.updateProgressBarValue(augValue);
			
			// Offline, nothing is saved, and the application stays as it was last written to disk.
			if(NetworkState.isNetworkAvailable(Global._Context))
			{
				ApplicationVersion loadedApp = getFullApplicationLatestVersion(app);
				
				augValue = 10;
				this.updateProgressBarValue(augValue);
				
				if(!newVersion)
				{
					overwrite = checkIfIsDifferentLayout(loadedApp,localApp);
				}
				
				Log.i("Aplicación", "Aplicación descargada");
				
				saveApplication(loadedApp,overwrite);
			}
			else
			{
				Log.i("Aplicación", "Aplicación cargada de disco");
			}
			
			waitForDownloadApplicationResources();
			
			augValue = 100;
			this.updateProgressBarValue(augValue);
		}
	}
	
	private void saveApplication(ApplicationVersion app, boolean overwrite) throws TokenException
	{
		if(app!=null)
		{
			// Layout resources start before validation and are waited for at the end, even if the
			// application is then rejected.
			downloadLayoutResources(app);
			
			int augValue = 5;
			
			this.updateProgressBarValue(augValue);
			
			boolean isAppCorrect = checkIfsAppCorrect(app);
			
			// A name containing segments such as .. could place the XML outside the client folder.
			// The canonical path check rejects it before anything is written.
			if(isAppCorrect && !isInsideDir(Global.getClientDir(), Global.getClientDir()+app.getName()+"/"+app.getName()+".xml"))
			{
				Log.w("Aplicación", "Nombre de aplicación no válido: " + app.getName());
				isAppCorrect = false;
			}
			
			if(isAppCorrect)
			{
				Log.d("Aplicación", "Aplicación cargada con éxito");
				
				Log.d("Aplicación", "Guardado de aplicación en disco");
				String xmlAppDir;
				xmlAppDir = Global.getClientDir()+app.getName()+"/";
				FilesData.saveObjectToFile(xmlAppDir, app.getName()+".xml", app);

				// The principal entity is also written on its own as entity.xml next to the
				// application file.
				EntityVersion principal = app.getSchemaVersion().getDefinitionSchema().getPrincipal().getEntity();
				FilesData.saveObjectToFile(Global.getClientDir()+app.getName()+"/", "entity.xml", principal);
				
				this.updateProgressBarValue(augValue);
				
				// The progress value is the same in both branches; only saveLayouts is skipped
				// when the layouts are kept.
				if(overwrite)
				{
					augValue = 5;
					
					this.updateProgressBarValue(augValue);
					saveLayouts(app);
				}
				else
				{
					augValue = 5;
					
					this.updateProgressBarValue(augValue);
				}
				
				Log.d("Entidades", "Creación de las entidades en base de datos");
				// Tables are created even offline, before any data is inserted.
				createAllEntities(app.getSchemaVersion());
				
				Log.d("Entidades", "Guardado de los datos de las entidades en base de datos");
				// Data download needs the network; without it, only the files and tables exist.
				if(NetworkState.isNetworkAvailable(Global._Context))
				{
					savePrincipalData(app);
					
					saveMastersData(app);
				}
			}
			
			waitForDownloadLayoutResources();
		}
	}
	
	private ApplicationVersion loadAppFromDisk(String appName) 
	{
		ApplicationVersion app = null;
		
		String appPath = getApplicationPath(appName);
		try
		{
			// The object is created before loading, so a missing file yields an empty
			// ApplicationVersion rather than null.
			app = new ApplicationVersion();
			FilesData.loadObjectFromFile(appPath, app);
		}
		catch (FileNotFoundException e)
		{
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return app;
	}
	
	private ApplicationVersion getFullApplicationLatestVersion(ApplicationVersion app) throws TokenException, IOException, SoapException
	{
		Log.d("Aplicación", "Cargando aplicación");
		
    	// The request describes the client: the platform version, the current language id (with
    	// empty texts and a 1×1 bitmap), the device platform version and the display size in
    	// pixels.
    	AMPlusVersion ampVersion = new AMPlusVersion(Identifier.Long(Global.AMPLUS_PLATFORM_VERSION),"");
		Language lang = new Language(Identifier.Long(LanguageManager.getId()),"","",Bitmap.createBitmap(1, 1, Config.ARGB_8888));
		Platform platform = new Platform(Identifier.Long(Global.DEVICE_PLATFORM_VERSION),"");
    	
		WebServiceManager wsMgr = Global.getWebServiceManager();
		
		Display display = Util.getDisplay(this.ctx);
		int width = display.getWidth();
		int height = display.getHeight();
		
	  	return  GlobalService.getFullApplicationLatestVersion(width, height, ampVersion, app, lang, platform);
	}
	
	/**
	 * Creates a table for the principal entity first, then for each child of the principal, then
	 * for each master entity.
	 */
	private void createAllEntities(SchemaVersion schema)
	{
		EntityManager dbMgr = Global.getEntityManager();
		EntityWork mainEntityWork = schema.getDefinitionSchema().getPrincipal();
		
		dbMgr.createEntity(mainEntityWork.getEntity());
		
		for(EntityWork children:mainEntityWork.getChildrens())
		{
			dbMgr.createEntity(children.getEntity());
		}
			
		for(EntityVersion master:schema.getDefinitionSchema().getMasters())
		{
			dbMgr.createEntity(master);
		}
	}
	
	/**
	 * Downloads the principal entity's rows with its default filter plus change filters, then its
	 * binary files if it has any.
	 */
	private void savePrincipalData(ApplicationVersion app) throws TokenException
	{
		EntityWork entitySchema = app.getSchemaVersion().getDefinitionSchema().getPrincipal();
		
		WebServiceManager wsMgr = Global.getWebServiceManager();
		
		FilterGroup filterGroup = entitySchema.getDefaultFilter();
		// Without a default filter an empty group is built. Otherwise the schema's own group is
		// used, so the substitutions and the filters added below change that shared group object.
		if(filterGroup==null)
		{
			filterGroup = new FilterGroup();
		}
		else
		{
			for(Filter fil:filterGroup.getFilters())
			{
				// System variable names in filter values are replaced by their current values
				// before the request.
				if(SystemVariables.isSystemVariable(fil.getValue()))
				{
					fil.setValue(SystemVariables.getVariable(fil.getValue()));
				}
			}
		}
		
		String appId = app.getIdApplication().getValue().toString();
		// Rows are loaded into a clone, so the schema's entity definition does not receive the
		// downloaded data.
		EntityVersion aux = entitySchema.getEntity().clone();
		
		// Only rows changed after the last recorded sync for this application and entity are
		// requested. With no recorded date, the whole table is requested.
		String lastSynchroDate = LastSynchroDateManager.getLastSynchroDateForEntity(appId,aux.getName());
		if(lastSynchroDate!=null)
		{
			Filter filter = new Filter("FechaHora",lastSynchroDate,"Mayor");
			filterGroup.getFilters().add(filter);
		}
		
		// Rows whose operation type is D are excluded from every request.
		Filter filter = new Filter("TipoOperacion","D","Distinto");
		filterGroup.getFilters().add(filter);
    	
    	try
        {
    		EntityManager dbMgr = Global.getEntityManager();
    		
        	int augValue = 5;
        	this.updateProgressBarValue(augValue);
        	
        	// Uses pages of 100 rows; the returned total sets how many single-row requests the
        	// blob pass makes.
        	int numRegs = downloadAndInsertEntity(appId, wsMgr,dbMgr,aux,filterGroup,100);
			Log.d("GetDataEntity", String.format("%s: Leídos %s registros", aux.getName(),numRegs));

        	augValue = 10;
        	this.updateProgressBarValue(augValue);
        	
        	if(hasBinaryFields(aux))
        	{
        		downloadAndInsertBlobEntity(appId, app.getName(), wsMgr, dbMgr, aux, filterGroup, numRegs);
        	}
        }
		catch(TokenException e)
		{
			throw e;
		}
        catch(IOException e)
        {
        	String errorMsg = GlobalService.checkException(e);
        	Log.e("Descarga de entidad", errorMsg);
        }
        catch(SoapException e)
        {
        	String errorMsg = GlobalService.checkException(e);
        	Log.e("Descarga de entidad", errorMsg);
        }
	}
	
	private void saveMastersData(ApplicationVersion app) throws TokenException
	{
		ArrayList<EntityVersion> masters = app.getSchemaVersion().getDefinitionSchema().getMasters();
		WebServiceManager wsMgr = Global.getWebServiceManager();
		EntityManager dbMgr = Global.getEntityManager();
		
    	int masterCount = masters.size();
    	// Guarded for an empty master list. For example, 4 masters give a step of 25, applied
    	// twice per master.
    	int step = masterCount > 0 ? 100 / masterCount : 0;
		
		String appId = app.getIdApplication().getValue().toString();
		
		for(EntityVersion entity : masters)
		{
			EntityVersion aux = entity.clone();
			
			FilterGroup filterGroup = new FilterGroup();
			
			// The master sync date is looked up by entity name only, without the application id
			// used for the principal entity.
			String lastSynchroDate = LastSynchroDateManager.getLastSynchroDateForMasterEntity(aux.getName());
			if(lastSynchroDate!=null)
			{
				Filter filter = new Filter("FechaHora",lastSynchroDate,"Mayor");
				filterGroup.getFilters().add(filter);
			}
			
			Filter filter = new Filter("TipoOperacion","D","Distinto");
			filterGroup.getFilters().add(filter);
        	
        	try
            {
            	this.updateProgressBarValue(step);
            
            	int numRegs = downloadAndInsertEntity(appId, wsMgr, dbMgr, aux, filterGroup, 100);
				Log.d("GetDataEntity", String.format("%s: Leídos %s registros", aux.getName(),numRegs));

        		this.updateProgressBarValue(step);
        		
        		if(hasBinaryFields(aux))
                {
            		downloadAndInsertBlobEntity(appId, app.getName(), wsMgr, dbMgr, aux, filterGroup, numRegs);
                }
            }
			catch(TokenException e)
			{
				throw e;
			}
            catch(IOException e)
            {
            	String errorMsg = GlobalService.checkException(e);
            	Log.e("Descarga de entidad", errorMsg);
            }
            catch(SoapException e)
            {
            	String errorMsg = GlobalService.checkException(e);
            	Log.e("Descarga de entidad", errorMsg);
            }
		}
	}
	
	private int downloadAndInsertEntity(String appId,WebServiceManager wsMgr, EntityManager dbMgr, EntityVersion entity, FilterGroup filterGroup, int numReg) throws TokenException, IOException, SoapException
	{
		// pageNum is post-incremented in the request, so pages run 0, 1, 2, and pageNum is 1 right
		// after the first request.
		int pageNum = 0;
    	int totalRegs = 0;
    	
    	this.updateProgressBarMessage("Descargando datos...");
    	
    	String dateTime = null;
    	
    	// Offline, nothing is requested and 0 is returned.
    	if(NetworkState.isNetworkAvailable(Global._Context))
    	{
        	// Keeps requesting while each page comes back full. With 250 rows and a page size of
        	// 100, pages 0 and 1 return 100, page 2 returns 50 and ends the loop with a total of
        	// 250. With exactly 200 rows, page 2 returns 0 and ends it.
        	while(true)
    		{
    			int numRegs = 0;
    			
    			// The same entity object is refilled with each page's rows.
    			GlobalService.getDataEntity(entity,filterGroup,pageNum++,numReg);
				// The timestamp from the first page is the one saved when paging ends.
				if(pageNum==1)
    				dateTime = entity.getFechaHora();

    			numRegs = entity.getRowsCount();
    			totalRegs += numRegs;
    			
    			if(numRegs>0)
				{
					dbMgr.insertEntity(entity);
				}
				
				if(numRegs==numReg)
				{
				}
				else
				{
					// The date is saved only when paging ends normally. An exception midway keeps
					// the previous date, so the next sync requests the same range again.
					if(dateTime!=null)
						LastSynchroDateManager.saveLastSynchroDateForEntity(appId,entity.getName(), dateTime);
					break;
				}
    		}
    	}
    	
    	return totalRegs;
	}
	
	private void downloadAndInsertBlobEntity(String appId,String appName,WebServiceManager wsMgr, EntityManager dbMgr, EntityVersion entity, FilterGroup filterGroup, int numReg) throws TokenException, IOException, SoapException
	{
		String dateTime = null;
		
		this.updateProgressBarMessage("Descargando archivos...");
    	
    	// The blob folder is the client folder, then the application name, then blobs/.
    	String blobsDir = String.format("%s%s/%s",Global.getClientDir(),appName,"blobs/");
    	
    	if(NetworkState.isNetworkAvailable(Global._Context))
    	{
			// Makes one request per row, with a page size of 1 and indexes 0 to numReg−1, so each
			// row's binary data arrives separately.
			for(int i=0;i<numReg;i++)
			{
				GlobalService.getDataBlobEntity(entity,filterGroup,i,1);
				
				if(entity.getRowsCount()>0)
				{
					// Blobs are written before the insert because saveBlobs replaces each binary
					// column value with the saved file path.
					saveBlobs(entity,blobsDir);
				
					dbMgr.insertEntity(entity);
				}
			}
			
			// The date comes from the last response. With numReg 0, no request is made and the
			// date the entity already holds is saved.
			dateTime = entity.getFechaHora();
			
			LastSynchroDateManager.saveLastSynchroDateForEntity(appId,entity.getName(), dateTime);
    	}
	}
	
	private void saveBlobs(EntityVersion entity, String dir)
	{
		if(entity.getXmlDataSerialized()!=null)
		{
			Entity data = entity.getXmlDataSerialized().getEntity();
			for(EntityRow row : data.getRows())
			{
				for(EntityColumn column: row.getColumns())
				{
					// Matches the column to its field definition by name and stops at the first
					// match.
					for(FieldVersion field : entity.getColumns())
					{
						if(field.getName().equals(column.getName()))
						{
							if(field.getFieldType().equals("BINARY"))
							{
								DataBlob blob = BlobManager.getBlobFromBase64(column.getValue());
								// A blob name that would resolve outside the client folder is
								// skipped: this break leaves the column's value as received and
								// moves on to the next column.
								if(!isInsideDir(Global.getClientDir(), dir.concat(blob.getName())))
								{
									AMPLogger.warn("Nombre de archivo no válido: " + blob.getName());
									break;
								}
								try 
								{
									// The file is saved and the column rewritten only when the
									// directory call reports success; an IO error keeps the
									// original value.
									if(Files.createDirectory(dir, false, true))
									{
										blob.save(dir);
										column.setValue(dir.concat(blob.getName()));
									}
								} catch (IOException e) {
									AMPLogger.warn(e.getLocalizedMessage());
									e.printStackTrace();
								}
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Injects the shared start-up code, scripts, styles and meta tags into every layout screen's
	 * XML.
	 */
	private void mergeActionBindingWithLayouts(ActionBinding actions, LayoutDefinition layouts)
	{
		for(LayoutScreen lscreen : layouts.getScreens())
		{
			Serializer ser = new Serializer();
			ser.fromXML(lscreen.getLayout());
			
			for(SerializedNode node : ser.getPropertyList())
			{
				if(node.name.equals("body"))
				{
					// The inline init script goes before the script references; all of them are
					// appended after the body's existing content.
					insertScriptCode(node,EMBEDDED_SCRIPT);
					
					for(String path : SCRIPTS)
					{
						insertScriptReference(node,path);
					}
				}
				if(node.name.equals("head"))
				{
					
					// The head's existing children are copied, removed and then re-added last, so
					// the injected tags come before them, with the charset meta first.
					ArrayList<SerializedNode> nodeList = (ArrayList<SerializedNode>)node.list.clone();
					
					node.list.clear();
					
					insertCharsetMetaTag(node,"utf-8");
					insertHttpEquivTag(node,"CACHE-CONTROL","NO-CACHE");
					
					for(String[] meta : METAS)
					{
						insertMetaTags(node,meta[0],meta[1]);
					}
					
					for(String path : STYLES)
					{
						insertStylesReference(node,path);
					}
					
					for(SerializedNode n : nodeList)
					{
						node.list.add(n);
					}
				}
				
				// Serialized after each node visited; the write after the last node holds every
				// insertion.
				lscreen.setLayout(ser.toXML());
			}
		}
	}

	/**
	 * Each insert helper creates its node through a new Serializer, since SerializedNode is an
	 * inner class, and appends it as the last child of the given node.
	 */
	private void insertScriptReference(SerializedNode node, String path) 
	{
		SerializedNode newNode = new Serializer().new SerializedNode();
		newNode.name = "script";
		newNode.attrs.add(new SerializerAttribute("type","text/javascript"));
		newNode.attrs.add(new SerializerAttribute("charset","utf-8"));
		newNode.attrs.add(new SerializerAttribute("src",path));
		node.list.add(newNode);
	}
	
	private void insertScriptCode(SerializedNode node,String script) 
	{
		SerializedNode newNode = new Serializer().new SerializedNode();
		newNode.name = "script";
		// The script text becomes the element's value, and no src is set.
		newNode.value = script;
		node.list.add(newNode);
	}

	private void insertStylesReference(SerializedNode node, String path) 
	{
		SerializedNode newNode = new Serializer().new SerializedNode();
		newNode.name = "link";
		newNode.attrs.add(new SerializerAttribute("type","text/css"));
		newNode.attrs.add(new SerializerAttribute("rel","stylesheet"));
		newNode.attrs.add(new SerializerAttribute("href",path));
		node.list.add(newNode);
	}
	
	private void insertHttpEquivTag(SerializedNode node, String http_equiv, String content) 
	{
		SerializedNode newNode = new Serializer().new SerializedNode();
		newNode.name = "meta";
		newNode.attrs.add(new SerializerAttribute("http_equiv",http_equiv));
		newNode.attrs.add(new SerializerAttribute("content",content));
		node.list.add(newNode);
	}

	private void insertCharsetMetaTag(SerializedNode node, String charset) 
	{
		SerializedNode newNode = new Serializer().new SerializedNode();
		newNode.name = "meta";
		newNode.attrs.add(new SerializerAttribute("charset",charset));
		node.list.add(newNode);
	}
	
	private void insertMetaTags(SerializedNode node, String name, String content) 
	{
		SerializedNode newNode = new Serializer().new SerializedNode();
		newNode.name = "meta";
		newNode.attrs.add(new SerializerAttribute("name",name));
		newNode.attrs.add(new SerializerAttribute("content",content));
		node.list.add(newNode);
	}
	
	/**
	 * Only searches mApps, which is empty until getApplications has run. Each entry's id string is
	 * parsed as an integer for the comparison.
	 */
	private ApplicationVersion getAppById(int appId)
	{
		for(ApplicationVersion app:mApps)
		{
			int id = Integer.parseInt((String)app.getIdApplication().getValue());
			if(id==appId)
			{
				return app;
			}
		}
		
		return null;
	}
	
	private void saveLayouts(ApplicationVersion app)
	{
		String appName = app.getName();
		try
		{
			Log.d("Aplicación", "Insertar scripts y estilos globales");
			// If merging throws, the failure is logged, and the layouts are still written without
			// the injected content.
			mergeActionBindingWithLayouts(app.getActionBinding(), app.getLayout().getLayouDefinition());
		}
		catch(Exception e)
		{
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}
		 
		ArrayList<LayoutScreen> screens = app.getLayout().getLayouDefinition().getScreens();
		
		String layoutDir = Global.getClientDir()+appName+"/";
		
		for(LayoutScreen screen:screens)
		{
			Log.d("Aplicación", "Guardado de los HTML en local");
			
			// Screen names are lowercased, so two names that differ only in case write the same
			// file, and the later one wins.
			String htmlFile = screen.getName().toLowerCase().concat(".html");
			
			// Skips any screen whose file name would resolve outside the client folder.
			if(!isInsideDir(Global.getClientDir(), layoutDir.concat(htmlFile)))
			{
				AMPLogger.warn("Nombre de pantalla no válido: " + screen.getName());
				continue;
			}
			
			try 
			{
				Files.saveTextFile(layoutDir.concat(htmlFile), screen.getLayout());
			} catch (IOException e) {
				AMPLogger.warn(e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns OK with a file URL for the main screen, or ERROR when the id is not in mApps or a
	 * token error stops the data refresh.
	 */
	private PluginResult openApplication(int id)
	{
		PluginResult result = new PluginResult(Status.OK);
		
		ApplicationVersion selectedApp = getAppById(id);
		if(selectedApp!=null)
		{
			showProgressDialog(LanguageManager.getText("OpenApplication"),"");
			
			// Reloaded from disk to get the saved full definition; a missing file gives an empty
			// object.
			selectedApp = loadAppFromDisk(selectedApp.getName());
			
			updateProgressBarMessage(selectedApp.getName());
			
			// Online applications refresh principal and master data before opening.
			if(selectedApp.isOnline())
			{
				updateProgressBarMessage(LanguageManager.getText("UpdateData"));
				try 
				{
					savePrincipalData(selectedApp);
					saveMastersData(selectedApp);
				}
				catch(TokenException e)
				{
					// Other download errors are handled inside the save methods; only a token
					// error cancels the opening.
					String errorMsg = GlobalService.checkException(e);
					dismissProgressDialog();
					return new PluginResult(Status.ERROR, errorMsg);
				}
			}
			
			String htmlFile = getFirstScreenHTML(selectedApp);
			
			// Set only after a successful load; listApplications clears the same three fields.
			Global._App = selectedApp;
			
			Global._Entity = selectedApp.getSchemaVersion().getDefinitionSchema().getPrincipal().getEntity();
			Global._EntityWork = selectedApp.getSchemaVersion().getDefinitionSchema().getPrincipal();
			
			dismissProgressDialog();
			
			result = new PluginResult(Status.OK, htmlFile);
		}
		else
		{
			result = new PluginResult(Status.ERROR, "La aplicación no se encuentra o está corrupta.");
		}
		
		return result; 
	}
	
	private String getFirstScreenHTML(ApplicationVersion app)
	{
		String client = Global._Credentials.getClient();
		String appName = app.getName();
		String url = "";
		
		ArrayList<LayoutScreen> screens = app.getLayout().getLayouDefinition().getScreens();
		
		// mainId starts at 0, so with no screen flagged main the first screen is used; if several
		// are flagged, the last one wins.
		int mainId = 0;
		for(int i = 0; i<screens.size();i++)
		{
			if(screens.get(i).isMain())
			{
				mainId = i;
			}
		}
		
		if(mainId>=0)
		{
			// The file saveLayouts wrote: the lowercased screen name under the application's folder.
			String file = Path.getDataDir()+client+"/"+appName+"/".concat(screens.get(mainId).getName().toLowerCase().concat(".html"));
			url = "file://".concat(file);
		}
		
		return url;
	}
	
	private int getAppIdFromScreen(HTMLScreen screen)
	{
		int appId = 0;
		
		if(screen.getFields().size()>0)
		{
			HTMLBaseField field = screen.getFields().get(0);
			if(field.getType().equals("list"))
			{
				HTMLListField listField = (HTMLListField)field;
				HTMLListFieldItem selected = listField.getSelectedItem();
				if(selected.getFields()!=null && selected.getFields().size()>0)
				{
					// The value at index 0 is the id that listApplications stored. A missing list
					// or an empty item leaves 0, and a non-numeric value throws, which execute
					// catches.
					appId = Integer.parseInt(selected.getFieldValue(0));
				}
			}
		}
		
		return appId;
	}
	
	private String getApplicationDir(String appName)
	{
		// For example, an application App of client C gives getAppDir() + Data/C/App, and
		// getApplicationPath appends /App.xml.
		return String.format("%sData/%s/%s", Path.getAppDir(),Global._Credentials.getClient(),appName);
	}
	
	private String getApplicationPath(String appName)
	{
		return String.format("%s/%s.xml", getApplicationDir(appName),appName);
	}
	
	private boolean existsApplication(String appName)
	{
		// Lets downloadApplications reuse a local list entry only if its XML file is still
		// present.
		String appPath = getApplicationPath(appName);
		
		File file = new File(appPath);
		return file.exists();
	}
	
	private void downloadClientResources()
	{
		// Client, AMPlus and language resources take no application; the application and layout
		// threads take the one being loaded.
		mClientResources = new ResourcesThread(ResourceType.Client,null);
		mClientResources.start();
	}
	
	private void downloadApplicationResources(ApplicationVersion app)
	{
		mApplicationResources = new ResourcesThread(ResourceType.Application,app);
		mApplicationResources.start();
	}
	
	private void downloadLayoutResources(ApplicationVersion app)
	{
		mLayoutResources = new ResourcesThread(ResourceType.Layout,app);
		mLayoutResources.start();
	}
	
	private void downloadAMPlusResources()
	{
		mAMPlusResources = new ResourcesThread(ResourceType.AMPlus,null);
		mAMPlusResources.start();
	}
	
	private void downloadLanguageResources()
	{
		mLanguageResources = new ResourcesThread(ResourceType.Language,null);
		mLanguageResources.start();
	}
	
	private void waitForDownloadClientResources()
	{
		if(mClientResources!=null)
		{
			// Polls once a second until the thread reports finished. An interrupt is printed and
			// polling continues, and a thread that was never started returns at once.
			while(!mClientResources.isFinished()) 
			{
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void waitForDownloadApplicationResources()
	{
		if(mApplicationResources!=null)
		{
			while(!mApplicationResources.isFinished()) 
			{
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void waitForDownloadLayoutResources()
	{
		if(mLayoutResources!=null)
		{
			while(!mLayoutResources.isFinished()) 
			{
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void waitForDownloadAMPlusResources()
	{
		if(mAMPlusResources!=null)
		{
			while(!mAMPlusResources.isFinished()) 
			{
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void waitForDownloadLanguageResources()
	{
		if(mLanguageResources!=null)
		{
			while(!mLanguageResources.isFinished()) 
			{
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void deleteMissingApps(ArrayList<ApplicationVersion> localApps, ArrayList<ApplicationVersion> loadedApps)
	{
		ArrayList<String> loadedAppNames = new ArrayList<String>();
		
		// Names are compared exactly; every local application whose name is missing from the
		// server list is deleted.
		for(ApplicationVersion app:loadedApps)
		{
			loadedAppNames.add(app.getName());
		}
		
		// No local list yet (e.g. first run)
		if(localApps==null)
		{
			return;
		}
		
		for(ApplicationVersion app:localApps)
		{
			if(!loadedAppNames.contains(app.getName()))
			{
				Log.d("Aplicación", "Borrado de: " + app.getName());
				deleteAppFromDisk(app);
			}
		}
	}
	
	private void deleteAppFromDisk(ApplicationVersion app)
	{
		// The folder is removed only if it resolves inside the client's data folder. The resource
		// sync dates are cleared in either case: first the application-wide entry with a null
		// layout, then the layout's entry.
		String filePath = getApplicationDir(app.getName());
		String clientDataDir = String.format("%sData/%s", Path.getAppDir(),Global._Credentials.getClient());
		if(isInsideDir(clientDataDir, filePath))
		{
			Files.deleteDirectory(filePath);
		}
		else
		{
			AMPLogger.warn("Nombre de aplicación no válido: " + app.getName());
		}
		
		String appId = app.getIdApplication().getValue().toString();
		String layoutId = null;
		if(app.getLayout()!=null)
		{
			layoutId = app.getLayout().getId().getValue().toString();
		}
		
		LastSynchroDateManager.deleteLastSynchroDateForResources(appId, null);
		LastSynchroDateManager.deleteLastSynchroDateForResources(appId, layoutId);
	}
	
	private static boolean isInsideDir(String baseDir, String path)
	{
		try
		{
			// Canonical paths resolve .. segments and symbolic links, and the separator added to
			// the base keeps a sibling such as base2 from matching base. The length check rejects
			// the base itself. For example, with base /d/c, /d/c/App/App.xml passes, while
			// /d/c/../x.xml resolves to /d/x.xml and fails. Any IO error counts as outside.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	private boolean checkIfsAppCorrect(ApplicationVersion app)
	{
		// Checks all four parts and logs each missing one instead of stopping at the first.
		boolean isCorrectApp = true;
		
		if(app.getActionBinding()==null)
		{
			Log.w("Aplicación", "Falta ActionBinding");
			isCorrectApp = false;
		}
		
		if(app.getDataBinding()==null)
		{
			Log.w("Aplicación", "Falta DataBinding");
			isCorrectApp = false;
		}
		
		if(app.getLayout()==null)
		{
			Log.w("Aplicación", "Falta Layout");
			isCorrectApp = false;
		}
		
		if(app.getSchemaVersion()==null)
		{
			Log.w("Aplicación", "Falta Esquema");
			isCorrectApp = false;
		}
		
		return isCorrectApp;
	}
	
	private boolean checkIfIsDifferentLayout(ApplicationVersion newApp, ApplicationVersion oldApp)
	{
		// A missing layout on either side returns false, so layouts are then not rewritten.
		if(newApp==null || newApp.getLayout()==null || oldApp==null || oldApp.getLayout()==null)
		{
			return false;
		}
		else
		{
			// Layout ids are parsed as longs, and a non-numeric id throws. The result is true when
			// the ids differ or the new date is after the old one.
			long newId = Long.parseLong(newApp.getLayout().getId().getValue().toString());
			long oldId = Long.parseLong(oldApp.getLayout().getId().getValue().toString());
			
			String newDate = newApp.getLayout().getFechaHora();
			String oldDate = oldApp.getLayout().getFechaHora();
			
			if(newId==oldId && !DateTime.isDateAfter(newDate, oldDate))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
	
	private boolean hasBinaryFields(EntityVersion entity)
	{
		boolean hasBinary = false;
		
		for(FieldVersion field:entity.getColumns())
		{
			// The type is compared to BINARY case-sensitively, the same test saveBlobs uses.
			if(field.getFieldType().equals("BINARY"))
			{
				hasBinary = true;
				break;
			}
		}
		
		return hasBinary;
	}
	
	private void loadLanguages()
	{
		LanguageManager.loadLanguages(String.valueOf(LanguageManager.getId()));
	}
	
	private void startSynchronitation()
	{
		// Sync starts only when the configuration says automatic; a failure to start is printed
		// and does not affect the result.
		if(Global._Config.getSynchronization().getType() == SyncronizationType.Automatic)
		{
			try {
				SynchroManager.start(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void openConfiguration()
	{
		// Captured as a final local so the anonymous Runnable can use it.
		final PhonegapActivity ctx = this.ctx;
		Runnable runnable = new Runnable() 
    	{
			public void run() 
			{
				Intent itt = new Intent(ctx, ConfigActivity.class);
				itt.putExtra("type", (short)1);
	        	ctx.startActivityForResult(itt, RequestCodes.EXIT);
	        	ctx.overridePendingTransition(R.anim.go_up, R.anim.go_up);
			}
		};
		// The configuration activity is started from a Runnable posted to the UI thread, and the
		// go_up animation is applied right after the start.
		this.ctx.runOnUiThread(runnable);
	}
}
