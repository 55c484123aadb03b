/*
 * Checks the app's first start and a start without usable storage. With fresh storage the app
 * shows the login page from the screens directory, copies the core scripts, creates the _Login and
 * _DeviceInfo tables, and writes a config.xml without a readable URLServices entry that still
 * loads a server address and the default language. Once external storage is deleted, the splash
 * shows a warning, starts nothing, and finishes only after the warning is confirmed.
 */
package es.raldetec.amplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.LanguageManager;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.utils.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunPreparesDataAndShowsLoginPage() throws Exception {
		AmplusActivity activity = AppHost.start();

		String page = "file://" + Path.getScreensDir() + Path.LOGIN_FILE;
		assertEquals(page, AppHost.shownPage(activity));
		assertTrue(new File(Path.getScreensDir() + Path.LOGIN_FILE).exists());
		assertTrue(new File(Path.getDataDir() + "core/lib/utils/phonegap.js").exists());

		SQLiteDatabase db = SQLiteDatabase.openDatabase(Path.getDataBasePath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Set<String> tables = new HashSet<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		db.close();
		// The set of tables is the failure message, so a failing run shows what was created.
		assertTrue(tables.toString(), tables.contains("_Login"));
		assertTrue(tables.toString(), tables.contains("_DeviceInfo"));

		byte[] config = java.nio.file.Files.readAllBytes(new File(Path.getDataDir() + "config.xml").toPath());
		// The key is not readable on disk, yet loading yields an address, so the file does not
		// hold the configuration as plain XML.
		assertFalse(new String(config, StandardCharsets.UTF_8).contains("URLServices"));
		Global.loadConfig(activity);
		assertNotNull(Global._Config.getURLServices());
		assertEquals("1", String.valueOf(Global._Config.getCurrentLanguage()));
		assertNotNull(LanguageManager.getText("OK"));
	}

	@Test
	public void unreadableStorageWarnsAndFinishes() throws Exception {
		// Removing the external storage directory before the splash runs leaves it without the
		// storage it prepares.
		Files.deleteDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
		SplashActivity splash = AppHost.startToSplash().get();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// No next activity means the splash stopped at the warning instead of moving on.
		assertNull(AppHost.nextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the warning's positive button closes the splash.
		assertTrue(splash.isFinishing());
	}
}
