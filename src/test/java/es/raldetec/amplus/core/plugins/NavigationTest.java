/*
 * Drives PGGlobalPlugin's navigation and session actions through AppHost against the activity's
 * web view shadow. Calls whose work is posted to the UI thread go through loads. loads waits for
 * the plugin's worker thread, then runs the main looper one task at a time and records the page
 * shown after each, so both the loaded screen and the final javascript callback appear in order.
 * openApplication also keeps the main screen's URL from its callback in mMainScreen, which GoTo
 * tests use to derive other screens.
 */
package es.raldetec.amplus.core.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.threads.SendDeviceInfoThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.SoapServer;

/**
 * Navigation (PGGlobalPlugin GoTo, GoBack, GoToAppList, PageLoaded, Exit), session values and
 * OpenPDF, called as the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * The status 1 callback with message "OK"; it is itself loaded into the web view, so it is
	 * also the last page loads records.
	 */
	private static final String OK = "javascript:PhoneGap.callback(\"cb\",1,\"OK\")";

	private SoapServer mServer;
	/**
	 * URL of the main screen, set only by openApplication.
	 */
	private String mMainScreen;

	@After
	public void stopServer() {
		if (mServer != null)
			mServer.stop();
	}

	@Test
	public void goToLoadsTheScreenWithThePageHiddenUntilItHasLoaded() throws Exception {
		AmplusActivity activity = openApplication();
		// A screen next to main.html in the same folder.
		String second = mMainScreen.replace("main.html", "second.html");
		// The web view's parent is what GoTo hides and PageLoaded shows.
		View page = (View) activity.appView.getParent();

		List<String> loaded = loads(activity, "GoTo", second);
		assertTrue(loaded.toString(), loaded.contains(second));
		assertEquals(OK, loaded.get(loaded.size() - 1));
		// The page stays hidden after GoTo until it reports that it has loaded.
		assertEquals(View.GONE, page.getVisibility());

		assertEquals(OK, call(activity, "PageLoaded"));
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	public void goToAMissingScreenAnswersScreenNotFound() throws Exception {
		AmplusActivity activity = AppHost.start();
		// Under the demo client's folder but not present, so GoTo refuses with status 2.
		String missing = "file://" + Path.getDataDir() + "demo/inspecciones/nada.html";

		assertEquals("javascript:PhoneGap.callback(\"cb\",2,\"Pantalla no encontrada\")", call(activity, "GoTo", missing));
	}

	@Test
	public void goToTheLoginPageLogsOut() throws Exception {
		AmplusActivity activity = openApplication();
		assertTrue(SendDeviceInfoThread.isEnabled());

		// Going to the login page ends the session: the application and credentials are cleared
		// and the background work stops.
		List<String> loaded = loads(activity, "GoTo", Global.getLoginUrl());
		assertTrue(loaded.toString(), loaded.contains(Global.getLoginUrl()));
		assertEquals(OK, loaded.get(loaded.size() - 1));
		assertNull(Global._App);
		assertNull(Global._Credentials);
		assertFalse(SendDeviceInfoThread.isEnabled());
		assertFalse(SynchroManager.isRunning());
	}

	@Test
	public void goBackShowsThePreviousPage() throws Exception {
		AmplusActivity activity = AppHost.start();
		// Two history entries, so there is a previous page to go back to.
		shadowOf(activity.appView).pushEntryToHistory(Global.getLoginUrl());
		shadowOf(activity.appView).pushEntryToHistory(Global.getAppListUrl());

		assertEquals(OK, call(activity, "GoBack"));
		assertEquals(1, shadowOf(activity.appView).getGoBackInvocations());
	}

	@Test
	public void goToAppListClearsTheSessionAndTheTemporaryFolder() throws Exception {
		AmplusActivity activity = AppHost.start();
		// Set before the call, so its loss shows that GoToAppList cleared the session.
		call(activity, "SetSessionValue", "inspeccion", "7");
		File photo = new File(Path.getTemporaryDir(), "foto.jpg");
		photo.getParentFile().mkdirs();
		photo.createNewFile();

		List<String> loaded = loads(activity, "GoToAppList");
		assertTrue(loaded.toString(), loaded.contains(Global.getAppListUrl()));
		assertEquals(OK, loaded.get(loaded.size() - 1));
		assertFalse(new File(Path.getTemporaryDir()).exists());
		// After clearing, the value is missing and so answers INVALID_ACTION.
		assertEquals("javascript:PhoneGap.callback(\"cb\",2,\"INVALID_ACTION\")", call(activity, "GetSessionValue", "inspeccion"));
	}

	@Test
	public void exitFinishesTheActivity() throws Exception {
		AmplusActivity activity = AppHost.start();

		assertEquals(OK, call(activity, "Exit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sessionValuesAreKeptUntilAskedForAndAMissingKeyIsInvalid() throws Exception {
		AmplusActivity activity = AppHost.start();

		assertEquals(OK, call(activity, "SetSessionValue", "provincia", "28"));
		assertEquals("javascript:PhoneGap.callback(\"cb\",1,\"28\")", call(activity, "GetSessionValue", "provincia"));
		// A key that was never set answers INVALID_ACTION rather than an empty value.
		assertEquals("javascript:PhoneGap.callback(\"cb\",2,\"INVALID_ACTION\")", call(activity, "GetSessionValue", "municipio"));
	}

	@Test
	public void openPdfViewsTheFileOfDataCore() throws Exception {
		AmplusActivity activity = AppHost.start();
		// createNewFile needs the data/core folder to exist already; no folder is made here.
		File pdf = new File(Path.getDataDir() + "core/manual.pdf");
		pdf.createNewFile();

		// Only the file name is passed, and the intent's data shows it is resolved inside
		// data/core.
		assertEquals(OK, call(activity, "OpenPDF", "manual.pdf"));
		Intent view = AppHost.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(pdf), view.getData());
		assertEquals("application/pdf", view.getType());
	}

	private AmplusActivity openApplication() throws Exception {
		AmplusActivity activity = AppHost.start();
		mServer = AppHost.startServer();
		String opened = AppHost.openApplication(activity);
		// The callback's message is the main screen URL; taking the text after ",1," and wrapping
		// it in brackets lets JSONArray unescape it.
		mMainScreen = new JSONArray("[" + opened.substring(opened.indexOf(",1,") + 3, opened.length() - 1) + "]").getString(0);
		return activity;
	}

	/** Calls PGGlobalPlugin as the page does, each argument a string; returns the page's callback. */
	private static String call(AmplusActivity activity, String action, String... args) throws InterruptedException {
		return AppHost.exec(activity, "PGGlobalPlugin", action, new JSONArray(List.of(args)).toString());
	}

	/** Calls PGGlobalPlugin and returns each page the web view loads while the UI thread runs what it posted. */
	private static List<String> loads(AmplusActivity activity, String action, String... args) throws InterruptedException {
		// join waits until the plugin's worker has finished posting its UI work, so the loop below
		// sees every task.
		AppHost.send(activity, "PGGlobalPlugin", action, new JSONArray(List.of(args)).toString()).join();
		List<String> pages = new ArrayList<String>();
		ShadowLooper ui = shadowOf(Looper.getMainLooper());
		while (!ui.isIdle()) {
			// Runs one task at a time, so each page shown between tasks is recorded, not only the
			// last.
			ui.runOneTask();
			pages.add(AppHost.shownPage(activity));
		}
		return pages;
	}
}
