/*
 * Drives the app list's settings screen under Robolectric. Each test starts the app and a local
 * SOAP server, then logs in or opens an application through page plugin calls. openSettings then
 * starts ConfigActivity, and click, enterFrequency and changePassword work its preferences while
 * the tests check summaries, toasts, the database and the synchronisation state. The helpers share
 * mController and mConfig, so openSettings must run before any of them. After each test, tearDown
 * stops the synchronisation, clears its send-data listener and stops the server.
 */
package es.raldetec.amplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.R;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.LanguageManager;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.data.configuration.Synchronization.SyncronizationType;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.sqliteprovider.SQLiteConnector.ActionOperation;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.SoapServer;

/**
 * The settings of the app list (ConfigActivity with "type" 1, started by the page's
 * OpenConfiguration), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListSettingsTest {

	/**
	 * The app's main activity; every page plugin call in these tests goes through it.
	 */
	AmplusActivity mActivity;
	SoapServer mServer;
	/**
	 * Set by openSettings; calling pause().stop().destroy() on it is how a test leaves the
	 * settings, and the synchronisation asserts show that changes take effect only then.
	 */
	ActivityController<ConfigActivity> mController;
	/**
	 * The settings activity inside mController; the helpers look preferences up in it.
	 */
	ConfigActivity mConfig;

	/**
	 * Each test gets a freshly started app and server, with nobody logged in yet.
	 */
	@Before
	public void setUp() throws Exception {
		mActivity = AppHost.start();
		mServer = AppHost.startServer();
	}

	@After
	public void tearDown() {
		// A test may end with the synchronisation running (the frequency test asserts it is), so
		// it is stopped here before the server goes away.
		SynchroManager.stop();
		SynchroManager.setOnSendDataListener(null);
		mServer.stop();
	}

	@Test
	public void openConfigurationShowsThePendingRecordsAndSendsThemNow() throws Exception {
		AppHost.openApplication(mActivity);
		// SetData_ loads this one-field main screen, and insertEntity then records an insert of
		// the current entity, which the settings must report as one pending record.
		String main = "{\"screen\":{\"id\":\"main\",\"text\":{\"id\":\"txTitulo\",\"data\":\"Nueva\"}}}";
		AppHost.exec(mActivity, "PGGlobalPlugin", "SetData_", new JSONArray().put(main).toString());
		Global.getEntityManager().insertEntity(Global._Entity, ActionOperation.INSERT, true);

		openSettings();
		assertEquals(AppHost.DEVICE_ID, mConfig.findPreference("prefIMEI").getSummary());
		assertEquals("1", mConfig.findPreference("prefPendientes").getSummary());
		// Tapping the send preference only asks for confirmation; sending starts with the positive
		// button.
		click("prefEnviarDatos");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LanguageManager.getText("ConfirmSendData"), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click handler posted to the main looper, which shows the progress toast.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(LanguageManager.getText("PendingDataProgress"), ShadowToast.getTextOfLatestToast());
		// The pending count falls while work runs off the main looper, so the loop drains the main
		// looper every 100 ms until the summary reads "0" or 15 seconds pass; the assert after it
		// then fails with the real value instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!"0".equals(mConfig.findPreference("prefPendientes").getSummary()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals("0", mConfig.findPreference("prefPendientes").getSummary());
		assertEquals(0, Global.getDataPendingCount());
		// With nothing left to send, the send preference is disabled.
		assertFalse(mConfig.findPreference("prefEnviarDatos").isEnabled());
	}

	/**
	 * Logging in and downloading the applications starts automatic synchronisation. Unchecking the
	 * automatic box disables the frequency, and only destroying the settings stops the sending and
	 * stores the Manual type.
	 */
	@Test
	public void manualSendingDisablesTheFrequencyAndLeavingStopsTheSending() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]");
		assertTrue(SynchroManager.isRunning());

		openSettings();
		CheckBoxPreference automatic = (CheckBoxPreference) mConfig.findPreference("prefTipoEnvio");
		assertTrue(automatic.isChecked());
		assertTrue(mConfig.findPreference("prefFrecuencia").isEnabled());
		click("prefTipoEnvio");
		assertFalse(automatic.isChecked());
		assertFalse(mConfig.findPreference("prefFrecuencia").isEnabled());

		mController.pause().stop().destroy();
		assertFalse(SynchroManager.isRunning());
		assertEquals(SyncronizationType.Manual, Global._Config.getSynchronization().getType());
	}

	/**
	 * Rejected entries show a toast and change nothing; an accepted frequency is shown at once but
	 * starts the sending only when the settings are left.
	 */
	@Test
	public void theFrequencyTakesWholeNumbersAboveZeroAndLeavingStartsTheSending() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		openSettings();
		EditTextPreference frequency = (EditTextPreference) mConfig.findPreference("prefFrecuencia");

		enterFrequency("0");
		assertEquals(LanguageManager.getText("FrequencyWarning"), ShadowToast.getTextOfLatestToast());
		enterFrequency("");
		assertEquals(LanguageManager.getText("InvalidFrequency"), ShadowToast.getTextOfLatestToast());
		// Both rejected entries leave the summary at its earlier value of 5.
		assertEquals("5", frequency.getSummary());
		enterFrequency("30");
		assertEquals("30", frequency.getSummary());
		assertFalse(SynchroManager.isRunning());

		mController.pause().stop().destroy();
		assertTrue(SynchroManager.isRunning());
		assertEquals(30, Global._Config.getSynchronization().getFrequency());
	}

	/**
	 * The password change must reach the server: a renewal forced by an unknown token and a later
	 * login both succeed with the new password.
	 */
	@Test
	public void thePasswordChangesOnTheServerAndLaterRenewalsAndLoginsUseIt() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		openSettings();

		changePassword("ana123", "nueva1", "nueva1");
		assertEquals(LanguageManager.getText("PasswordChanged"), ShadowToast.getTextOfLatestToast());

		// A token the server does not know makes GetApplications_ renew it, which here succeeds
		// only with the changed password.
		Global._Token = new SecurityToken("caducado");
		assertTrue(AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]")
				.startsWith("javascript:PhoneGap.callback(\"cb\",1,"));
		// Removing the active network makes the last login run without connectivity as the app
		// sees it; it must still accept the new password.
		shadowOf(mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertTrue(AppHost.login(mActivity, "ana", "nueva1", "demo").startsWith("javascript:PhoneGap.callback(\"cb\",1,"));
	}

	@Test
	public void thePasswordDialogChecksTheCurrentAndTheRepeatedPassword() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		openSettings();

		changePassword("otra", "nueva1", "nueva1");
		assertEquals(LanguageManager.getText("InvalidCurrentPassword"), ShadowToast.getTextOfLatestToast());
		// With mismatched new passwords the message appears both on the dialog's check label and
		// as a toast; the login at the end shows that neither failed attempt changed the password.
		TextView check = changePassword("ana123", "nueva1", "nueva2");
		assertEquals(LanguageManager.getText("NewPasswordAndConfirmedDontMatch"), check.getText().toString());
		assertEquals(LanguageManager.getText("NewPasswordAndConfirmedDontMatch"), ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.login(mActivity, "ana", "ana123", "demo").startsWith("javascript:PhoneGap.callback(\"cb\",1,"));
	}

	/**
	 * Needs GetApplications_ first so that the client directory and the Inspeccion table exist
	 * before deleting.
	 */
	@Test
	public void deleteDataRemovesTheTablesAndTheClientsFiles() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]");
		openSettings();

		click("prefBorrarBDD");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LanguageManager.getText("ConfirmDeleteData"), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(new File(Path.getDataDir() + "demo").exists());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Path.getDataBasePath(), null, SQLiteDatabase.OPEN_READONLY);
		// Inspeccion is the entity table created by downloading the demo client's application.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = 'Inspeccion'", null);
		assertFalse(c.moveToFirst());
		c.close();
		db.close();
		// After deleting, the settings close with RESULT_OK for the activity that opened them.
		assertTrue(mConfig.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mConfig).getResultCode());
	}

	/** The page's OpenConfiguration, and the settings screen it starts. */
	void openSettings() throws Exception {
		// OpenConfiguration answers status 1 with "OK" at once and starts the settings by an
		// intent, which nextStartedActivity returns; building the activity with that same intent
		// keeps its extras.
		assertEquals("javascript:PhoneGap.callback(\"cb\",1,\"OK\")",
				AppHost.exec(mActivity, "PGApplicationsPlugin", "OpenConfiguration", "[]"));
		Intent intent = AppHost.nextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), intent.getComponent().getClassName());
		mController = Robolectric.buildActivity(ConfigActivity.class, intent).setup();
		mConfig = mController.get();
		// Runs work posted during setup before any summary is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference in the settings list. */
	void click(String key) {
		// The list reacts to taps on rows, not on Preference objects, so the loop finds the row
		// whose adapter item is this very preference and clicks it; a preference not in the list
		// gets no click.
		Preference preference = mConfig.findPreference(key);
		ListView list = mConfig.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the frequency dialog, types the value and presses OK; the result of the check shows as
	 * a toast.
	 */
	void enterFrequency(String value) {
		click("prefFrecuencia");
		((EditTextPreference) mConfig.findPreference("prefFrecuencia")).getEditText().setText(value);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the password dialog and presses OK; returns its check label. */
	TextView changePassword(String current, String new1, String new2) {
		// The dialog's three fields are found by their resource ids in the latest dialog shown.
		click("prefPassword");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editPassword)).setText(current);
		((EditText) dialog.findViewById(R.id.editNuevaPassword1)).setText(new1);
		((EditText) dialog.findViewById(R.id.editNuevaPassword2)).setText(new2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Read after OK, so the label holds whatever the check wrote.
		return (TextView) dialog.findViewById(R.id.textoComprobarPassword);
	}
}
