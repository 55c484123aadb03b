/*
 * Loads the available interface languages from per-language folders under the language directory.
 * It keeps the selected language's configuration and its translated strings in static fields, and
 * copies that language's login and app-list HTML screens into the screens folder. loadLanguages
 * must run before the other methods: it fills the list behind the name and id arrays and sets the
 * active config and text table. setLanguage only switches among configs that are already loaded.
 */
package es.raldetec.amplus.core.globals;

import es.raldetec.amplus.data.configuration.LanguageConfig;
import es.raldetec.amplus.data.configuration.LanguageParam;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class LanguageManager {

	/**
	 * Every config found by the last scan, including ones whose id is -1; it is null until a scan
	 * finds the language directory.
	 */
	static ArrayList<LanguageConfig> mLanguageConfigList;
	static LanguageConfig mLanguageConfig;
	/**
	 * Key-to-text table of the selected language, built only by loadTexts.
	 */
	static Hashtable<String, String> mTexts;

	final static long DEFAULT_LANGUAGE_ID = 1;
	final static String DEFAULT_LANGUAGE_NAME = "Castellano";

	final static String LANGUAGE_FILENAME = "language.xml";

	/**
	 * The getters read the active config and need it to be non-null; after loadLanguages it is at
	 * least a fresh LanguageConfig.
	 */
	public static long getId(){
		return mLanguageConfig.getId();
	}

	public static String getName(){
		return mLanguageConfig.getName();
	}

	public static String getDateTimeMask(){
		return mLanguageConfig.getDateTimeMask();
	}

	public static String getDateTimeRegex(){
		return mLanguageConfig.getDateTimeRegex();
	}

	public static String getDecimalSeparator(){
		return mLanguageConfig.getDecimalSeparator();
	}

	public static String getDecimalRegex(){
		return mLanguageConfig.getDecimalRegex();
	}

	/**
	 * The key itself comes back only when the lookup throws, for example while mTexts is still
	 * null; a key that is absent from a loaded table yields null.
	 */
	public static String getText(String key){

		String value = key;

		try {
			value = mTexts.get(key);
		}
		catch (Exception e) {
			value = key;
		}

		return value;
	}

	/**
	 * Each subfolder name is taken as a language id, and its language.xml is read into a new
	 * config. Configs with id -1 are listed as read. For the others, params are dropped once the
	 * folder matching selectedLanguage has copied them into mTexts. Example: selectedLanguage "2"
	 * with folders 1, 2 and 3 selects the config from folder 2. If nothing matches,
	 * mLanguageConfig stays the empty config created at the start.
	 */
	public static void loadLanguages(String selectedLanguage){

		mLanguageConfig = new LanguageConfig();

		try{
			File langDir = new File(Path.getLanguageDir());

			// When the directory is missing, the list is not recreated and keeps its previous
			// contents.
			if(langDir.exists() && langDir.isDirectory()){
				File[] langDirs = langDir.listFiles();
				mLanguageConfigList = new ArrayList<LanguageConfig>();

				for (File dir : langDirs) {
					String langId = dir.getName();

					if(dir.isDirectory()){
						String langFile = Path.getLanguageDir() + langId.concat("/") + Path.LANGUAGE_FILE;

						File file = new File(langFile);

						if(file.exists()){
							LanguageConfig languageConfig = new LanguageConfig();
							FilesData.loadObjectFromFile(langFile, languageConfig);

							if(languageConfig.getId() != -1){
								if(langId.equals(selectedLanguage)){
									loadTexts(languageConfig);

									mLanguageConfig = languageConfig; 
								}

								languageConfig.setParams(null);
							}

							mLanguageConfigList.add(languageConfig);
						}
					}
				}
			}
		}
		catch (FileNotFoundException e) {
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Names and ids apply the same non-null-name filter over the same list, so index i of both
	 * arrays refers to one language.
	 */
	public static String[] getLanguagesNames(){

		ArrayList<String> langs = new ArrayList<String>();

		for (LanguageConfig langConfig : mLanguageConfigList) {
			if(langConfig.getName() != null){
				langs.add(langConfig.getName());
			}
		}

		String[] result = new String[langs.size()];
		langs.toArray(result);

		return result;
	}

	public static String[] getLanguagesIds(){

		ArrayList<String> ids = new ArrayList<String>();

		for (LanguageConfig langConfig : mLanguageConfigList) {
			if(langConfig.getName() != null){
				ids.add(String.valueOf(langConfig.getId()));
			}
		}

		String[] result = new String[ids.size()];
		ids.toArray(result);

		return result;
	}

	/**
	 * Throws NumberFormatException for a non-numeric id. With no match the active config is
	 * unchanged, and with duplicate ids the last one wins. The text table is not reloaded here.
	 */
	public static void setLanguage(String id){

		long lid = Long.parseLong(id);

		for (LanguageConfig languageConfig : mLanguageConfigList) {
			if(languageConfig.getId() == lid){
				mLanguageConfig = languageConfig; 
			}
		}
	}

	/**
	 * Each screen falls back on its own to the default language folder. Example: with active id 3
	 * and no lang/3/loginScreen.html, the login screen comes from lang/1/, while
	 * appListScreen.html may still come from lang/3/. If the login file can't be opened, the
	 * app-list copy is skipped as well.
	 */
	public static void copyHTMLFiles(){

		String langDir = Path.getLanguageDir() + getId() + "/";
		String defaultLangDir = Path.getLanguageDir() + DEFAULT_LANGUAGE_ID + "/";

		String loginFilePath = langDir + Path.LOGIN_FILE;
		String appListFilePath = langDir + Path.APPLIST_FILE;

		File loginFile = new File(loginFilePath);
		File appListFile = new File(appListFilePath);

		if(!loginFile.exists()){
			loginFilePath = defaultLangDir + Path.LOGIN_FILE;
			loginFile = new File(loginFilePath);
		}

		if(!appListFile.exists()){
			appListFilePath = defaultLangDir + Path.APPLIST_FILE;
			appListFile = new File(appListFilePath);
		}

		try {
			FileInputStream fis = new FileInputStream(loginFile);
			Files.saveFile(Path.getScreensDir() + Path.LOGIN_FILE, fis);	

			FileInputStream fis1 = new FileInputStream(appListFile);
			Files.saveFile(Path.getScreensDir() + Path.APPLIST_FILE, fis1);	
		} 
		catch (FileNotFoundException e) {
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}
		catch (IOException e) {
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}	
	}

	static FilenameFilter LanguagesFilter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return filename.endsWith(".amplang");
		}
	};

	/**
	 * Replaces the text table only when params exist, then empties the params list so the strings
	 * live only in mTexts.
	 */
	private static void loadTexts(LanguageConfig languageConfig) {

		if(languageConfig.getParams() != null){
			mTexts = new Hashtable<String, String>();

			for (LanguageParam param : languageConfig.getParams()) {
				mTexts.put(param.getKey(), param.getValue());
			}

			languageConfig.getParams().clear();
		}
	}
}
