/*
 * Covers the settings opened from the login page (ConfigActivity with "type" 0): a new server
 * address, the choice of a downloaded language, and deleting the data. openSettings starts the
 * settings the way PGLoginPlugin does, and tablesSyncDatesDeviceInfo reads the database to tell
 * which kinds of data remain. Each test starts its own app and server and stores the server in
 * mServer. tearDown stops the synchronisation, the device-info sender and that server.
 */
package es.raldetec.amplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.threads.SendDeviceInfoThread;
import es.raldetec.amplus.data.services.DeviceInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {

	/**
	 * Set inside each test rather than before it, so tearDown can only stop it once a test has got
	 * that far.
	 */
	SoapServer mServer;

	@After
	public void tearDown() {
		SynchroManager.stop();
		SendDeviceInfoThread.stop();
		mServer.stop();
	}

	@Test
	public void newServerAddressIsSavedAndUsedAtTheNextStartAndLogin() throws Exception {
		AmplusActivity activity = AppHost.start();
		// With port 0, the address is known only after start, so the saved default configuration
		// cannot already point at this server; the login at the end reaches it only through the
		// address entered here.
		mServer = SoapServer.start(0, new File("stubs/server-data"));
		String url = "http://127.0.0.1:" + mServer.getPort() + "/wsURLs.svc";
		ActivityController<ConfigActivity> settings = openSettings(activity);

		assertEquals(AppHost.DEVICE_ID, settings.get().findPreference("prefIMEI").getSummary());
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		assertEquals(version, settings.get().findPreference("prefVersionAplicacion").getSummary());
		EditTextPreference prefUrl = (EditTextPreference) settings.get().findPreference("prefUrl");
		// Clicking the preference opens its edit dialog; the text goes into its EditText and the
		// positive button commits it.
		prefUrl.performClick(settings.get().getPreferenceScreen());
		prefUrl.getEditText().setText(url);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, prefUrl.getSummary());
		// Back, then pause, stop and destroy, leaves the settings the way a user would, which is
		// when the address is saved.
		settings.get().onBackPressed();
		settings.pause().stop().destroy();

		byte[] config = java.nio.file.Files.readAllBytes(new File(Path.getDataDir() + "config.xml").toPath());
		// The new address is not readable in config.xml, as ConfigTest also checks for the saved
		// configuration.
		assertFalse(new String(config, StandardCharsets.UTF_8).contains(url));
		// A second start reads the configuration back from disk, and a successful login shows that
		// the new address is the one in use.
		activity = AppHost.start();
		assertEquals(url, Global._Config.getURLServices());
		assertTrue(AppHost.login(activity, "ana", "ana123", "demo").startsWith("javascript:PhoneGap.callback(\"cb\",1,"));
	}

	@Test
	public void downloadedLanguageIsChosenThenDataDeleted() throws Exception {
		AmplusActivity activity = AppHost.start();
		mServer = AppHost.startServer();
		AppHost.login(activity, "ana", "ana123", "demo");
		AppHost.exec(activity, "PGApplicationsPlugin", "GetApplications_", "[]");

		ActivityController<ConfigActivity> settings = openSettings(activity);
		ListPreference prefIdioma = (ListPreference) settings.get().findPreference("prefIdioma");
		// GetApplications_ has downloaded two languages; the one with value "2" is picked by its
		// index in the list.
		assertEquals(2, prefIdioma.getEntryValues().length);
		prefIdioma.performClick(settings.get().getPreferenceScreen());
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(languages).clickOnItem(prefIdioma.findIndexOfValue("2"));
		// The list closes itself through a post to its window, which Robolectric never attaches.
		languages.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Picking a language brings up a confirmation; its positive button closes the settings
		// with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
		// Reloading from disk makes the assert check the saved language, not only the value in
		// memory.
		Global.loadConfig(activity);
		assertEquals("2", Global._Config.getConfigLanguage());

		// Gives _DeviceInfo a row, so that deleting has device info to remove.
		Global.getEntityManager().saveDeviceInfo(new DeviceInfo());
		File clientDir = new File(Path.getDataDir() + "demo");
		assertTrue(clientDir.exists());
		// Before deleting, entity tables, sync dates and device info all exist.
		assertEquals("1 1 1", tablesSyncDatesDeviceInfo());
		settings = openSettings(activity);
		// On this screen the key is prefBorrarDatos; the app list's settings use prefBorrarBDD.
		settings.get().findPreference("prefBorrarDatos").performClick(settings.get().getPreferenceScreen());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.get().isFinishing());
		// Deleting empties all three kinds of data and removes the client directory.
		assertEquals("0 0 0", tablesSyncDatesDeviceInfo());
		assertFalse(clientDir.exists());
	}

	/** Opens the settings from the login page as the plugin starts them. */
	static ActivityController<ConfigActivity> openSettings(AmplusActivity activity) throws Exception {
		AppHost.exec(activity, "PGLoginPlugin", "OpenConfiguration", "[]");
		Intent intent = AppHost.nextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), intent.getComponent().getClassName());
		// The default of -1 makes a missing "type" extra fail, just as a wrong value would.
		assertEquals(0, intent.getShortExtra("type", (short) -1));
		return Robolectric.buildActivity(ConfigActivity.class, intent).setup();
	}

	/** 1 or 0 each: whether the database holds entity tables, sync dates, device info. */
	static String tablesSyncDatesDeviceInfo() {
		// Any table outside the four named ones counts as an entity table. Long.signum turns each
		// count into 1 or 0, so 3 entity tables, 2 sync dates and no device info give "1 1 0".
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Path.getDataBasePath(), null, SQLiteDatabase.OPEN_READONLY);
		long tables = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name "
				+ "NOT IN ('_Login','_DeviceInfo','_Last_Synchro_Date','android_metadata')", null);
		String result = Long.signum(tables) + " " + Long.signum(DatabaseUtils.queryNumEntries(db, "_Last_Synchro_Date"))
				+ " " + Long.signum(DatabaseUtils.queryNumEntries(db, "_DeviceInfo"));
		db.close();
		return result;
	}
}
