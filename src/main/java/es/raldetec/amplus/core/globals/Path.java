/*
 * Builds the file-system paths the app uses, all rooted at APP_DIR under the external storage
 * path. Paths are concatenated on each call, so a later setAppDir changes every derived path.
 * Example: with external path E, getLanguageDir returns E + "AMPlus/Data/lang/".
 */
package es.raldetec.amplus.core.globals;

import static es.raldetec.amplus.core.globals.Global._App;
import static es.raldetec.amplus.core.globals.Global.getClientDir;

import es.raldetec.amplus.utils.Files;

public class Path {

	private static String APP_DIR_NAME = "AMPlus/";
	/**
	 * Computed once when the class loads. setAppDir replaces it, but APP_DIR_NAME still returns
	 * "AMPlus/".
	 */
	private static String APP_DIR = Files.getExternalPath() + APP_DIR_NAME;

	private static final String DATA_DIR = "Data/";
	private static final String DATABASE_DIR = "Database/";
	private static final String LANGUAGE_DIR = "lang/";
	private static final String SCREENS_DIR = "core/layout/mobile/screens/";
	private static final String DATABASE_NAME = "AMPlus.s3db";

	public static final String BLOBS_DIR_NAME = "blobs/";
	public static final String ADDONS_FILE = "addons.xml";
	public static final String TMP_DIR = "tmp/";
	public static final String LOGIN_FILE = "loginScreen.html";
	public static final String APPLIST_FILE = "appListScreen.html";
	public static final String LANGUAGE_FILE = "language.xml";

	public static String getAppDirName(){
		return APP_DIR_NAME;
	}

	public static String getAppDir(){
		return APP_DIR;
	}

	/**
	 * Removes every slash and then appends one, so "my/app/" gives "myapp/" under the external
	 * path.
	 */
	public static void setAppDir(String appDirName){
		appDirName = appDirName.replace("/", "");
		APP_DIR = Files.getExternalPath().concat(appDirName.concat("/"));
	}

	public static String getDataDir(){
		return APP_DIR.concat(DATA_DIR);
	}

	public static String getDataBaseDir(){
		return APP_DIR.concat(DATABASE_DIR);
	}

	public static String getDataBasePath(){
		return getDataBaseDir().concat(DATABASE_NAME);
	}

	public static String getLanguageDir(){
		return getDataDir().concat(LANGUAGE_DIR);
	}

	public static String getScreensDir(){
		return getDataDir().concat(SCREENS_DIR);
	}

	/**
	 * Built from Global's client dir and current app rather than APP_DIR: the result is clientDir
	 * + app name + "/blobs/".
	 */
	public static String getBlobsDir(){
		return String.format("%s%s/%s", getClientDir(), _App.getName(), BLOBS_DIR_NAME);
	}

	public static String getTemporaryDir(){
		return getDataDir().concat(TMP_DIR);
	}

	/**
	 * Returns the path of the addons.xml file inside Data/.
	 */
	public static String getAddonsDir(){
		return getDataDir().concat(ADDONS_FILE);
	}
}
