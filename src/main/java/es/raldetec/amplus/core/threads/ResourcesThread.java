package es.raldetec.amplus.core.threads;

import android.util.Log;

import es.raldetec.amplus.communications.NetworkState;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.LastSynchroDateManager;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.device.LanguageResourcesGroup;
import es.raldetec.amplus.data.device.ResourceFile;
import es.raldetec.amplus.data.device.ResourceFilesGroup;
import es.raldetec.amplus.data.device.ResourcesGroup;
import es.raldetec.amplus.data.services.AppLayout;
import es.raldetec.amplus.data.services.ApplicationVersion;
import es.raldetec.amplus.data.services.LanguageResource;
import es.raldetec.amplus.data.services.Resource;
import es.raldetec.amplus.managers.WebServiceManager;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.Files;
import es.raldetec.amplus.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * This class fetches one kind of resource, chosen by ResourceType, on a background thread and
 * writes the results under the device data or language directories. mThread is shared with that
 * thread without synchronization.
 */
public class ResourcesThread {
	Thread mThread;
	volatile boolean mFinished = true;
	public enum ResourceType  {AMPlus, Client, Layout, Application, Language};
	final String DEFAULT_DATE = "01/01/1970 00:00:00";
	final String PATHS_FILANAME = "paths.xml";
	
	ApplicationVersion mApp;
	ResourceType mType;
	
	public ResourcesThread(ResourceType type, ApplicationVersion app){
		mApp = app;
		mType = type;
	}
	
	/**
	 * Comienza la recepción de recursos según su tipo
	 */
	public void start(){
		// Each call creates and starts a new thread, replacing mThread. Any earlier thread is not
		// stopped. isFinished() answers false from here until the new thread ends.
		mFinished = false;
		if (mType == ResourceType.Layout){
			mThread = new Thread(mGetLayoutResources);
			mThread.start();
			return;
		}
		if (mType == ResourceType.Application){
			mThread = new Thread(mGetApplicationResources);
			mThread.start();
			return;
		}
		if (mType == ResourceType.Client){
			mThread = new Thread(mGetClientResources);
			mThread.start();
			return;
		}
		if (mType == ResourceType.AMPlus){
			mThread = new Thread(mGetAMPlusResources);
			mThread.start();
			return;
		}
		if (mType == ResourceType.Language){
			mThread = new Thread(mGetLanguageResources);
			mThread.start();
			return;
		}
	}
	
	/**
	 * Detiene la recepción de recursos
	 */
	public void stop(){
		if (mThread != null) {
			// Interrupting does not stop a running web service call. The runnable still sets
			// mFinished and clears mThread when it ends.
			mThread.interrupt();
			mFinished = true;
			mThread = null;
		}
	}
	
	/**
	 * Comprueba si se ha finalizado o no la recepción
	 * @return True si se ha finalizado la recepción, False en otro caso
	 */
	public boolean isFinished(){
		return mFinished;
	}
	
	/**
	 * Hilo Runnable para la recepción de recursos de cliente
	 */
	Runnable mGetClientResources = new Runnable() {			
		public void run() {
			mFinished = false;
			if (NetworkState.isNetworkAvailable(Global._Context)) {
				WebServiceManager wsMgr = Global.getWebServiceManager();
				try {
					// Passing null for both ids selects the client-level synchro date. The
					// application and layout runnables key by idApp and idLayout.
					String lastSynchro = LastSynchroDateManager.getLastSynchroDateForResources(null, null);
					// With no stored date, the request uses DEFAULT_DATE so that all resources are
					// fetched.
					if (lastSynchro == null) {
						lastSynchro = DEFAULT_DATE;
					}
					ResourcesGroup groupResource = wsMgr.getResourcesClient(Global._Token, lastSynchro);
					// The new synchro date is saved only once the resources are written. If saving
					// fails, the next run asks again for the changes since the old date.
					saveClientResources(groupResource.getResources());
					LastSynchroDateManager.saveLastSynchroDateForResources(null, null, groupResource.getDate());
				} catch (Exception e) {
					AMPLogger.warn(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			// These lines run whether or not the network is available and whether or not the
			// request fails. Any exception is only logged.
			mFinished = true;
			mThread = null;
		}
	};
	
	/**
	 * Hilo Runnable para la recepción de recursos de aplicación
	 */
	Runnable mGetApplicationResources = new Runnable() {			
		public void run() {
			mFinished = false;
			if (NetworkState.isNetworkAvailable(Global._Context)) {
				WebServiceManager wsMgr = Global.getWebServiceManager();
				try {
					String idApp = mApp.getIdApplication().getValue().toString();
					String lastSynchro = LastSynchroDateManager.getLastSynchroDateForResources(idApp, null);
					if (lastSynchro == null) {
						lastSynchro = DEFAULT_DATE;
					}
					// A clone is sent with the icon blanked so that mApp itself keeps its icon.
					ApplicationVersion app = mApp.clone();
					app.setIcon("");
					ResourcesGroup groupResource = wsMgr.getResourcesAppVersion(Global._Token, app, lastSynchro);
					saveApplicationResources(groupResource.getResources());
					LastSynchroDateManager.saveLastSynchroDateForResources(idApp, null, groupResource.getDate());
				} catch (Exception e) {
					AMPLogger.warn(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			mFinished = true;
			mThread = null;
		}
	};
	
	/**
	 * Hilo Runnable para la recepción de recursos de layout-aplicación
	 */
	Runnable mGetLayoutResources = new Runnable() {			
		public void run() {
			mFinished = false;
			if (NetworkState.isNetworkAvailable(Global._Context)) {
				WebServiceManager wsMgr = Global.getWebServiceManager();
				try {
					// Without a layout nothing is requested and no synchro date is touched.
					if (mApp.getLayout() != null){
						AppLayout layout = mApp.getLayout().clone();
						String idApp = mApp.getIdApplication().getValue().toString();
						String idLayout = mApp.getLayout().getId().getValue().toString();
						String lastSynchro = LastSynchroDateManager.getLastSynchroDateForResources(idApp, idLayout);
						if (lastSynchro == null) {
							lastSynchro = DEFAULT_DATE;
						}
						ResourcesGroup groupResource = wsMgr.getResourcesAppLayout(Global._Token, lastSynchro, layout);
						saveLayoutResources(groupResource.getResources());
						LastSynchroDateManager.saveLastSynchroDateForResources(idApp, idLayout, groupResource.getDate());
					}
				} catch (Exception e) {
					AMPLogger.warn(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			mFinished = true;
			mThread = null;
		}
	};
	
	/**
	 * Hilo Runnable para la recepción de recursos de AMPlus
	 */
	Runnable mGetAMPlusResources = new Runnable() {			
		public void run() {
			mFinished = false;
			if (NetworkState.isNetworkAvailable(Global._Context)) {
				WebServiceManager wsMgr = Global.getWebServiceManager();
				try {
					String lastSynchro = LastSynchroDateManager.getLastSynchroDateForAMPlusResources();
					if (lastSynchro == null) {
						lastSynchro = DEFAULT_DATE;
					}
					ResourcesGroup groupResource = wsMgr.getResourcesAMPlus(Global._Token, lastSynchro);
					saveAMPlusResources(groupResource.getResources());
					LastSynchroDateManager.saveLastSynchroDateForAMPlusResources(groupResource.getDate());
				} catch (Exception e) {
					AMPLogger.warn(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			mFinished = true;
			mThread = null;
		}
	};	
	
	/**
	 * Hilo Runnable para la recepción de recursos de idiomas
	 */
	Runnable mGetLanguageResources = new Runnable() {			
		public void run() {
			mFinished = false;
			if (NetworkState.isNetworkAvailable(Global._Context)) {
				WebServiceManager wsMgr = Global.getWebServiceManager();
				try {
					String lastSynchro = LastSynchroDateManager.getLastSynchroDateForLanguageResources();
					if (lastSynchro == null) {
						lastSynchro = DEFAULT_DATE;
					}
					LanguageResourcesGroup groupResource = wsMgr.getResourcesLanguage(Global._Token, lastSynchro);
					saveLanguageResources(groupResource.getResources());
					LastSynchroDateManager.saveLastSynchroDateForLanguageResources(groupResource.getDate());
				} catch (Exception e) {
					AMPLogger.warn(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			mFinished = true;
			mThread = null;
		}
	};	
	
	/**
	 * Almacena los recursos de cliente en el directorio correspondiente del dispositivo
	 * @param resources Array de recursos del cliente
	 */
	private void saveClientResources(ArrayList<Resource> resources) throws IOException{
		String path = Path.getDataDir() + Global._Credentials.getClient() + "/";
		if (Files.createDirectory(path, false, true)){
			saveResources(path, resources);
		}
	}
	
	/**
	 * Almacena los recursos de aplicación en el directorio correspondiente del dispositivo
	 * @param resources Array de recursos de la aplicación
	 */
	private void saveApplicationResources(ArrayList<Resource> resources) throws IOException{
		String path = Path.getDataDir() + Global._Credentials.getClient() + "/" + mApp.getName() + "/";
		if (Files.createDirectory(path, false, true)){
			saveResources(path, resources);
		}
	}
	
	/**
	 * Almacena los recursos de layout-aplicación en el directorio correspondiente del dispositivo
	 * @param resources Array de recursos del layout-aplicacion
	 */
	private void saveLayoutResources(ArrayList<Resource> resources) throws IOException{
		String path = Path.getDataDir() + Global._Credentials.getClient() + "/" + mApp.getName() + "/";
		if (Files.createDirectory(path, false, true)) {
			saveResources(path, resources);
		}
	}
	
	/**
	 * Almacena los recursos AMPlus en el directorio correspondiente del dispositivo
	 * @param resources Array de recursos de AMPlus
	 */
	private void saveAMPlusResources(ArrayList<Resource> resources) throws IOException{
		
		String path = Path.getLanguageDir();
		
		//Se sacan los resources de idioma
		ArrayList<Resource> languageResources = getLanguageResources(resources);
		// Language resources are removed from the list here, so any later use of index 0 refers to
		// the remaining non-language resources only.
		resources.removeAll(languageResources);
		
		if (Files.createDirectory(path, false, true)) {
			saveResources(path, languageResources);
		}
		
		// The paths file is recognised only when it is the first remaining resource and at least
		// one other resource follows it. Otherwise only the language resources are saved.
		if (resources != null && resources.size() > 1 
				&& resources.get(0).getNombre().equals(PATHS_FILANAME)) {
			//también se han recibido el fichero de rutas y los recursos que describe
			
			//Se deserializa el XML y se genera un objeto con la lista de ficheros de recursos
			ResourceFilesGroup resourceFilesGroup = getResourceFilesGroup(resources.get(0).getFichero());
			
			//Se elimina el recurso PATHS_FILANAME de la lista
			resources.remove(0);
			
			//Se sacan los recursos de plataforma
			ArrayList<String> platformResources = getPlatformResources(resourceFilesGroup);
			
			//Se devuelve una lista con los recursos excluyendo aquellos que no son de la plataforma
			ArrayList<Resource> generalResources = removeDifferentPlatformResources(resources, platformResources);
			
			//una vez se sabe que recurso es para la plataforma se sacan las pares guardadas en 
			//resourceGroup, al cambiar nombre de recurso.
			changeResourcesNames(resourceFilesGroup, generalResources);
			// Platform resources are written under the data dir root, using the directory and real
			// name taken from the paths file, instead of the language dir.
			path = Path.getDataDir();
			
			if (Files.createDirectory(path, false, true)) {
				saveResources(path, generalResources);
			}
		}
	}
	
	/**
	 * Almacena los recursos de los idiomas en el directorio correspondiente al idioma
	 * @param resources Array de recursos de idiomas
	 */
	private void saveLanguageResources(ArrayList<LanguageResource> resources) throws IOException{
		IOException failed = null;
		for (LanguageResource resource : resources) {
			String language = null;
			// The try covers one language only, so an IOException skips the rest of that
			// language's files and the loop moves on to the next language; it is thrown at the end.
			try {
				language = resource.getIdLanguage().getValue().toString();
				//Ruta del fichero de idiomas
				String  fileLanguagePath = Path.getLanguageDir().concat(language).concat("/");
				
				if (Files.createDirectory(fileLanguagePath, false, true)) {
					Log.d("Recurso de idioma", language);
					//Se descodifica cada uno de los ficheros y se guardan
					InputStream ins;
					
					//Ficheros de idiomas
					String languageFile = resource.getLanguageFile().getFichero();
					String loginFile = resource.getLoginFile().getFichero();
					String appListFile = resource.getAppListFile().getFichero();
					
					String route = fileLanguagePath.concat("language.xml");
					// Each file is written only when its Base64 content is non-empty. Otherwise
					// any existing file at that route is left in place.
					if (languageFile != null && languageFile.length() > 0) {
						ins = Util.Base64ToStream(languageFile);
						Files.saveFile(new File(route), ins);
						ins.close();
					}

					route = fileLanguagePath.concat("loginScreen.html");
					if (loginFile != null && loginFile.length() > 0) {
						//Fichero de login
						ins = Util.Base64ToStream(loginFile);
						Files.saveFile(new File(route), ins);
						ins.close();
					}
						
					route = fileLanguagePath.concat("appListScreen.html");
					if (appListFile != null && appListFile.length() > 0) {
						//Fichero de appList
						ins = Util.Base64ToStream(appListFile);
						Files.saveFile(new File(route), ins);
						ins.close();
					}		
					
				}
			} catch (IOException e) {
				e.printStackTrace();
				failed = e;
			}
		} 
		if (failed != null) {
			throw failed;
		}
	}
	
	/**
	 * Almacena varios recursos en el directorio correspondiente del dispositivo
	 * @param path Ruta donde almacenar los recursos
	 * @param resources Array con los recursos a almacenar
	 */
	private void saveResources(String path, ArrayList<Resource> resources) throws IOException {
		// Each resource is saved independently. An IOException on one is logged and the loop
		// continues with the rest; the last one is thrown at the end.
		IOException failed = null;
		for (Resource resource : resources) {
			try {
				// The name is checked before any subdirectory is created, so a name that escapes
				// path never causes directories to be made outside it.
				if (!isInsideDirectory(path, resource.getNombre())) {
					throw new IOException("Invalid resource name: " + resource.getNombre());
				}
				// Names that include "/" need their parent directories to exist before saveFile
				// writes the file.
				if (resource.getNombre().contains("/")) {
					Files.createDirectory(
							path + resource.getNombre().substring(0,
									resource.getNombre().lastIndexOf("/")),
							false);
				}
				saveResource(path, resource);
			} catch (IOException e) {
				AMPLogger.warn(e.getLocalizedMessage());
				e.printStackTrace();
				failed = e;
			}
		}
		if (failed != null) {
			throw failed;
		}
	}
	
	/**
	 * Almacena un recurso en el directorio correspondiente del dispositivo
	 * @param path Ruta donde almacenar el recurso
	 * @param resource Recurso a almacenar
	 * @throws IOException
	 */
	private void saveResource(String path, Resource resource) throws IOException{
		// The check is repeated here so this method enforces the same rule even when it is called
		// on its own.
		if (!isInsideDirectory(path, resource.getNombre())) {
			throw new IOException("Invalid resource name: " + resource.getNombre());
		}
		if (Files.createDirectory(path, false, true)) {
			Log.d("Recurso", resource.getNombre());
			InputStream ins = Util.Base64ToStream(resource.getFichero());
			String completePath = path + resource.getNombre();
			
			Files.saveFile(new File(completePath), ins);
			ins.close();
		}
	}
	
	/**
	 * Comprueba que la ruta del recurso queda dentro del directorio indicado
	 * @param path Directorio base
	 * @param name Nombre del recurso
	 * @return True si la ruta resultante está dentro del directorio base
	 * @throws IOException
	 */
	private boolean isInsideDirectory(String path, String name) throws IOException {
		// A null name is treated as outside the directory, so saveResources logs it as an invalid
		// resource name and moves on to the next one.
		if (name == null) {
			return false;
		}
		// Both sides are canonicalized so that ".." segments and symbolic links are resolved
		// before the comparison. A name such as "../x" therefore yields a target outside base and
		// is rejected.
		String base = new File(path).getCanonicalPath();
		String target = new File(path + name).getCanonicalPath();
		// The separator is appended so that a sibling directory sharing the prefix, such as base
		// "/data/a" against target "/data/ab/f", does not pass the startsWith test. A name that
		// resolves to the base itself also fails, because the target then lacks the trailing
		// separator.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	/**
	 * Filtra de todos los recursos disponibles, cuáles son los de idioma
	 * @param fileResources Todos los recursos
	 * @return Array de recursos con los recursos de idioma
	 */
	private ArrayList<Resource> getLanguageResources(ArrayList<Resource> fileResources) {
		ArrayList<Resource> languageResources = new ArrayList<Resource>();
		for (Resource file : fileResources) {
			String language = "Amplus/languaje";
			// The match is exact and case sensitive against the MIME value, including its
			// spelling.
			if (file.getMime().equals(language)) {
				languageResources.add(file);
			}
		}
		return languageResources;	
	}
	
	/**
	 * Deserializa los datos del fichero paths.xml
	 * @param pathsFile Datos en base 64 del fichero
	 * @return Objeto clase ResourceFilesGroup con todos los datos deserializados
	 */
	private ResourceFilesGroup getResourceFilesGroup(String pathsFile) {
		InputStream inputStream = Util.Base64ToStream(pathsFile);
		ResourceFilesGroup resourcesFiles = new ResourceFilesGroup();
		Serializer pathResourcesSerializer = new Serializer();
		pathResourcesSerializer.fromXML(inputStream);
		try {
			inputStream.close();
			resourcesFiles.deserialize(pathResourcesSerializer.getPropertyList());
		} catch (IOException e) {
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
			// On a failed close or deserialize the result is null, and that null is passed on to
			// getPlatformResources.
			resourcesFiles = null;
		}
		return resourcesFiles;
	}

	/**
	 * Devuelve los nombres de los recursos que son para Android
	 * @param allResources Lista de todos los ficheros de recursos
	 * @return Array de nombres de recursos para Android solamente
	 */
	private ArrayList<String> getPlatformResources(ResourceFilesGroup allResources) {
		// This returns an empty list when the paths file lists no resource files.
		ArrayList<String> platformResources = new ArrayList<String>();
		if (allResources.getResourceFiles() != null
				&& allResources.getResourceFiles().size() > 0) {
			platformResources = new ArrayList<String>();
			for (ResourceFile fileResource : allResources.getResourceFiles()) {
				if (fileResource.getPlatforms().contains("Android")) {
					platformResources.add(fileResource.getResourceName());
				}
			}
		}
		return platformResources;
	}
	
	/**
	 * De todos los recursos, devuelve aquellos que sean para la plataforma Android
	 * @param fileResources Lista de todos los recursos
	 * @param platformResources Lista de recursos para plataforma Android
	 * @return Array de recursos para Android solamente
	 */
	private ArrayList<Resource> removeDifferentPlatformResources(ArrayList<Resource> fileResources,
			ArrayList<String> platformResources){
		
		// This returns null when fileResources is null or empty, and changeResourcesNames accepts
		// that null.
		ArrayList<Resource> resources = null;
		if (fileResources != null && fileResources.size() > 0) {
			resources = new ArrayList<Resource>();
			for (Resource file : fileResources) {
				if (platformResources.contains(file.getNombre())) {
					resources.add(file);
				}
			}
		}
		return resources;
	}
	
	/**
	 * Cambia el nombre del recurso
	 * @param resourcesFile Objeto con la lista de recursos en xml deserializado
	 * @param receivedResources Recursos recibidos
	 */
	private void changeResourcesNames(ResourceFilesGroup resourcesFile,
			ArrayList<Resource> receivedResources) {
		if (receivedResources != null && receivedResources.size() > 0) {
			for (Resource file : receivedResources) {
				ResourceFile resource = getResourceFilebyName(resourcesFile,file.getNombre());
				if (resource != null) {
					file.setNombre(resource.getDirectory()
							+ resource.getRealName());
				}
			}
		}
	}
	
	/**
	 * Obtiene un objeto ResourcesFile a partir del nombre del recurso correspondiente
	 * @param resourcesFiles Objeto con la lista de recursos en xml deserializado
	 * @param name Nombre del recurso a buscar
	 * @return Datos del recurso
	 */
	private ResourceFile getResourceFilebyName(ResourceFilesGroup resourcesFiles, String name) {
		if (resourcesFiles.getResourceFiles() != null 
				&& resourcesFiles.getResourceFiles().size() > 0) {
			for (ResourceFile file : resourcesFiles.getResourceFiles()) {
				if (file.getResourceName().equals(name)) {
					return file;
				}
			}
		}
		return null;
	}
	
	
}
