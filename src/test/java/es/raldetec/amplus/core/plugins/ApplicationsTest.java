/*
 * Calls PGApplicationsPlugin's page jobs through AppHost the way the page does and checks each
 * callback with message, which asserts its status and unwraps its payload. GetApplications_
 * downloads the logged-in user's applications into the client directory and the database, so it
 * must run after login and before ListApplications_ or LoadApplication. count and read look at the
 * database and the files directly. dialogOf waits for a question that a plugin call on its own
 * thread shows.
 */
package es.raldetec.amplus.core.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.LanguageManager;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.utils.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.SoapServer;

/**
 * The app list's jobs from the page (PGApplicationsPlugin): downloading, listing and opening the
 * user's applications, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {

	/**
	 * A screen with the list lstApps and no data; ListApplications_ answers this screen with the
	 * list filled.
	 */
	private static final String APP_LIST = "{\"screen\":{\"id\":\"appList\",\"list\":{\"id\":\"lstApps\"}}}";

	AmplusActivity mActivity;
	SoapServer mServer;

	@Before
	public void setUp() throws Exception {
		mActivity = AppHost.start();
		mServer = AppHost.startServer();
	}

	@After
	public void tearDown() {
		SynchroManager.stop();
		mServer.stop();
	}

	@Test
	public void getApplicationsDownloadsScreensTablesRowsAndResources() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		// Language 2 is removed first, so the language.xml check below proves that
		// GetApplications_ downloads it.
		Files.deleteDirectory(Path.getLanguageDir() + "2");

		message(AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]"), 1);

		// The application's files live in a directory named after it inside the client directory.
		String app = Global.getClientDir() + "inspecciones/";
		assertTrue(new File(Global.getClientDir() + "apps.xml").exists());
		assertTrue(new File(app + "inspecciones.xml").exists());
		assertTrue(new File(app + "entity.xml").exists());
		assertTrue(new File(app + "second.html").exists());
		String main = read(app + "main.html");
		// main.html gets a UTF-8 head and loads the core script from two levels up:
		// data/demo/inspecciones/main.html with ../../core/lib/AMM.Core.js reaches
		// data/core/lib/AMM.Core.js, which is checked below.
		assertTrue(main, main.startsWith("<html><head><meta charset=\"utf-8\"></meta>"));
		assertTrue(main, main.contains("AMM.Core.init();"));
		assertTrue(main, main.contains("src=\"../../core/lib/AMM.Core.js\"></script>"));

		// Only ana's inspections are downloaded: 2 for her and none for anyone else, while Linea
		// stays empty.
		assertEquals(2, count("SELECT COUNT(*) FROM Inspeccion WHERE Inspector = 'ana'"));
		assertEquals(0, count("SELECT COUNT(*) FROM Inspeccion WHERE Inspector <> 'ana'"));
		assertEquals(3, count("SELECT COUNT(*) FROM Provincia"));
		assertEquals(7, count("SELECT COUNT(*) FROM Municipio"));
		assertEquals(0, count("SELECT COUNT(*) FROM Linea"));
		assertTrue(new File(app + "blobs/firma_1.jpg").exists());
		// The signature is saved as a file under blobs, and its column holds that file's full
		// path.
		assertEquals(1, count("SELECT COUNT(*) FROM Inspeccion WHERE Firma = '" + app + "blobs/firma_1.jpg'"));

		assertTrue(new File(Path.getDataDir() + "core/lib/AMM.Core.js").exists());
		assertTrue(new File(Path.getLanguageDir() + "2/language.xml").exists());
		assertTrue(new File(Global.getClientDir() + "logo.png").exists());
		assertTrue(new File(app + "ayuda.html").exists());
		assertTrue(new File(app + "layout.css").exists());
	}

	@Test
	public void aNewerVersionOnTheServerAsksToUpdate() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]");
		File apps = new File(Global.getClientDir() + "apps.xml");
		// With the stored version lowered to 0, the server's version 1 is newer; deleting
		// main.html lets the update show that it downloads the screens again.
		java.nio.file.Files.writeString(apps.toPath(), read(apps.getPath()).replace("<Number>1</Number>", "<Number>0</Number>"));
		File main = new File(Global.getClientDir() + "inspecciones/main.html");
		main.delete();

		// send runs the call on a worker thread, so the test can answer the question the call
		// waits on; answer then returns its callback.
		Thread worker = AppHost.send(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]");
		AlertDialog dialog = dialogOf(worker);
		assertEquals(LanguageManager.getText("NewApplicationVersion"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		message(AppHost.answer(mActivity, worker), 1);
		assertTrue(main.exists());
		// After the update, apps.xml holds the server's version again.
		assertTrue(read(apps.getPath()).contains("<Number>1</Number>"));
	}

	/**
	 * A user without applications gets status 3, and listing afterwards returns the screen with no
	 * list at all.
	 */
	@Test
	public void aUserWithoutApplicationsGetsTheErrorAndAnEmptyList() throws Exception {
		AppHost.login(mActivity, "luis", "luis123", "demo");

		message(AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]"), 3);

		String json = message(AppHost.exec(mActivity, "PGApplicationsPlugin", "ListApplications_", args(APP_LIST)), 1);
		assertFalse(json, new JSONObject(json).getJSONObject("screen").has("list"));
	}

	@Test
	public void listApplicationsFillsTheListFromTheDownloadedApplications() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]");

		String json = message(AppHost.exec(mActivity, "PGApplicationsPlugin", "ListApplications_", args(APP_LIST)), 1);
		JSONObject fields = new JSONObject(json).getJSONObject("screen").getJSONObject("list")
				.getJSONObject("data").getJSONObject("fields");
		// The row's value is the application's number, its label is the name, and its description
		// shows the version.
		assertEquals("1", fields.getString("value"));
		assertEquals("inspecciones", fields.getString("label"));
		assertEquals(LanguageManager.getText("Version") + ": 1", fields.getString("desc"));
		assertTrue(fields.getString("image").startsWith("data:image/jpeg;base64,/9j/"));
		// The name without the underscore answers with exactly the same JSON.
		assertEquals(json, message(AppHost.exec(mActivity, "PGApplicationsPlugin", "ListApplications", args(APP_LIST)), 1));
	}

	@Test
	public void theSavedEntityKeepsItsVersionNumber() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]");

		Global.loadEntitiesFromDisk();
		// Reloaded from disk, the entity keeps the version number 1 it was downloaded with.
		assertEquals(1, Global._Entities.get(0).getNumber());
	}

	@Test
	public void theSavedEntityReadsBackItsMapAndSchemaWithoutTheCdataMarker() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]");

		Global.loadEntitiesFromDisk();
		// Empty strings here mean the CDATA wrapper written around these values is not returned as
		// their content.
		assertEquals("", Global._Entities.get(0).getXmlMapSerialized());
		assertEquals("", Global._Entities.get(0).getXmlSchemaSerialized());
	}

	@Test
	public void loadApplicationRefreshesTheDataAndAnswersItsMainScreen() throws Exception {
		AppHost.login(mActivity, "ana", "ana123", "demo");
		AppHost.exec(mActivity, "PGApplicationsPlugin", "GetApplications_", "[]");
		// With the rows and the sync date of Inspeccion gone, the 2 rows counted after
		// LoadApplication prove it downloads the data again.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Path.getDataBasePath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DELETE FROM Inspeccion");
		db.execSQL("DELETE FROM _Last_Synchro_Date WHERE NAME = 'Inspeccion'");
		db.close();

		// The screen as the page sends it, with the inspecciones row (value 1) selected.
		String chosen = "{\"screen\":{\"id\":\"appList\",\"list\":{\"id\":\"lstApps\",\"data\":"
				+ "{\"fields\":{\"value\":\"1\",\"label\":\"inspecciones\"},\"selected\":\"true\"}}}}";
		String url = message(AppHost.exec(mActivity, "PGApplicationsPlugin", "LoadApplication", args(chosen)), 1);

		assertEquals("file://" + Global.getClientDir() + "inspecciones/main.html", url);
		assertEquals("inspecciones", Global._App.getName());
		assertEquals("Inspeccion", Global._Entity.getName());
		assertEquals("Inspeccion", Global._EntityWork.getEntity().getName());
		assertEquals(2, count("SELECT COUNT(*) FROM Inspeccion"));
		message(AppHost.exec(mActivity, "PGGlobalPlugin", "GoTo", args(url)), 1);

		// An application number that doesn't exist, 99, gets status 3.
		message(AppHost.exec(mActivity, "PGApplicationsPlugin", "LoadLatestVersionApp", "[99]"), 3);
	}

	/** The message of the page's callback, which must have the given status. */
	static String message(String callback, int status) throws Exception {
		// For javascript:PhoneGap.callback("cb",1,"OK") the head is cut, which leaves "OK") with
		// its quotes; the closing parenthesis is then dropped, and the rest is wrapped as ["OK"],
		// so JSONArray unquotes and unescapes it to OK.
		String head = "javascript:PhoneGap.callback(\"cb\"," + status + ",";
		assertTrue(callback, callback.startsWith(head));
		return new JSONArray("[" + callback.substring(head.length(), callback.length() - 1) + "]").getString(0);
	}

	/**
	 * Wraps the screen JSON as the single string in a JSON array, the form the plugins take their
	 * arguments in.
	 */
	static String args(String screen) {
		return new JSONArray().put(screen).toString();
	}

	/** The question the plugin's worker shows, once it is up. */
	static AlertDialog dialogOf(Thread worker) throws InterruptedException {
		// While the worker runs, the loop idles the main looper so that a dialog it posts gets
		// shown, and returns the first showing dialog that is not a progress dialog. Otherwise it
		// waits up to 50 ms for the worker; a worker that ends without asking fails the test.
		while (worker.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return dialog;
			}
			worker.join(50);
		}
		throw new AssertionError("no question asked");
	}

	/**
	 * Returns the first column of the first row, so the query must yield at least one row.
	 */
	static int count(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Path.getDataBasePath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/**
	 * Reads the whole file as UTF-8 text.
	 */
	static String read(String path) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
