/*
 * Drives PGLoginPlugin through AppHost. It covers logging in online and offline, the errors the
 * page receives, LoadFields_ for the login screen, and changing to another user while records are
 * pending. Each test starts the activity and, where a server is needed, a SOAP server kept in
 * mServer. tearDown stops the synchronisation and device-info work a login can start, then the
 * server. assertSavedLogin reads the login stored in the database, and confirmDialog runs the UI
 * thread until the plugin's confirm dialog shows.
 */
package es.raldetec.amplus.core.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.threads.SendDeviceInfoThread;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.sqliteprovider.SQLiteConnector;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Only the prefix of a status 1 answer, since its message varies; it is compared with
	 * startsWith.
	 */
	static final String OK = "javascript:PhoneGap.callback(\"cb\",1,";
	static final String REFUSED = "javascript:PhoneGap.callback(\"cb\",2,\"INVALID_ACTION\")";

	SoapServer mServer;

	@After
	public void tearDown() {
		// A login can start these, so they are stopped to keep a test from leaving them running
		// into the next one.
		SynchroManager.stop();
		SendDeviceInfoThread.stop();
		if (mServer != null)
			mServer.stop();
	}

	@Test
	public void onlineLoginKeepsTokenSavesLoginReadsUserAndStartsDeviceInfo() throws Exception {
		AmplusActivity activity = AppHost.start();
		mServer = AppHost.startServer();

		// "Ana" is entered with a capital letter but, as assertSavedLogin shows, saved as "ana".
		assertTrue(AppHost.login(activity, "Ana", "ana123", "demo").startsWith(OK));
		assertTrue(Global._Services.size() > 1);
		assertTrue(Global._Token.getToken().length() > 0);
		assertSavedLogin("ana", "ana123");
		assertEquals("Ana", Global._User.getNombre());
		assertTrue(SendDeviceInfoThread.isEnabled());
	}

	@Test
	public void offlineLoginIsCheckedAgainstTheSavedLogin() throws Exception {
		AmplusActivity activity = AppHost.start();
		mServer = AppHost.startServer();
		AppHost.login(activity, "ana", "ana123", "demo");
		// With the server stopped and no network reported, the next logins can only be checked
		// against the login saved by the first.
		mServer.stop();
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		assertTrue(AppHost.login(activity, "ana", "ana123", "demo").startsWith(OK));
		// Offline, a wrong password is refused with INVALID_ACTION instead of a connection error.
		assertEquals(REFUSED, AppHost.login(activity, "ana", "otra", "demo"));
	}

	@Test
	public void emptyFieldAndServerRefusalReachThePage() throws Exception {
		AmplusActivity activity = AppHost.start();
		mServer = AppHost.startServer();

		// An empty field is refused with status 2, while the server's refusals below use status 3.
		assertEquals("javascript:PhoneGap.callback(\"cb\",2,\"Hay campos vacíos\")",
				AppHost.login(activity, "ana", "", "demo"));
		String wrongPassword = AppHost.login(activity, "ana", "mal", "demo");
		assertTrue(wrongPassword, wrongPassword.startsWith("javascript:PhoneGap.callback(\"cb\",3,")
				&& wrongPassword.endsWith("Cliente, usuario o contraseña incorrectos\")"));
		// A wrong client gets the same answer as a wrong password, so the page cannot tell which
		// of the three was wrong.
		assertEquals(wrongPassword, AppHost.login(activity, "ana", "ana123", "otro"));
	}

	@Test
	public void anErrorPageInsteadOfASoapReplyIsAConnectionFailure() throws Exception {
		AmplusActivity activity = AppHost.start();
		mServer = AppHost.startServer();
		// Port 0 lets the system pick a free port; this server answers every path with a 404 HTML
		// page.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] html = "<html><body>Not Found</body></html>".getBytes();
			exchange.sendResponseHeaders(404, html.length);
			exchange.getResponseBody().write(html);
			exchange.close();
		});
		page.start();
		String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/wsURLs.svc";
		// The URL is changed in both the configuration and the running services, so the login
		// reaches this page.
		Global._Config.setURLSevices(url);
		Global.changeServiceUrl(url);

		String callback = AppHost.login(activity, "ana", "ana123", "demo");
		// Stopped before the assertion, so the port is freed even when the assertion fails.
		page.stop(0);
		assertTrue(callback, callback.startsWith("javascript:PhoneGap.callback(\"cb\",3,\"Fallo de conexión."));
	}

	@Test
	public void loadFieldsAnswersTheLoginScreen() throws Exception {
		AmplusActivity activity = AppHost.start();

		// No server is started, since loading the login screen's fields needs none.
		String callback = AppHost.exec(activity, "PGLoginPlugin", "LoadFields_", AppHost.loginArgs("ana", "", "demo"));
		assertTrue(callback, callback.startsWith(OK) && callback.contains("txClient"));
	}

	@Test
	public void otherUserWithPendingRecordsCancelOrBackKeepsDataOkSendsThenChanges() throws Exception {
		AmplusActivity activity = AppHost.start();
		mServer = AppHost.startServer();
		AppHost.openApplication(activity);
		JSONObject text = new JSONObject().put("id", "txTitulo").put("data", "Visita");
		String screen = new JSONObject().put("screen", new JSONObject().put("id", "main").put("text", text)).toString();
		AppHost.exec(activity, "PGGlobalPlugin", "SetData_", new JSONArray().put(screen).toString());
		// SaveData's own insert, without its wait for a location fix.
		Global.getEntityManager().insertEntity(Global._Entity, SQLiteConnector.ActionOperation.INSERT, true);
		assertEquals(1, Global.getDataPendingCount());
		// The client's data folder, which only the accepted change of user removes.
		File clientDir = new File(Path.getDataDir() + "demo");
		String luis = AppHost.loginArgs("luis", "luis123", "demo");

		// send returns the worker thread running checkLogin, leaving the UI thread free to show
		// and answer the confirm dialog.
		Thread worker = AppHost.send(activity, "PGLoginPlugin", "checkLogin", luis);
		// Cancelling keeps ana's login, the pending record and the client folder.
		confirmDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(REFUSED, AppHost.answer(activity, worker));
		assertSavedLogin("ana", "ana123");
		assertEquals(1, Global.getDataPendingCount());
		assertTrue(clientDir.exists());

		worker = AppHost.send(activity, "PGLoginPlugin", "checkLogin", luis);
		// Back dismisses the dialog without a button; the UI thread is then idled up to 100 times,
		// about 5 s, so the worker can finish.
		confirmDialog().onBackPressed();
		for (int i = 0; i < 100 && worker.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			worker.join(50);
		}
		assertFalse(worker.isAlive());
		assertEquals(REFUSED, AppHost.answer(activity, worker));

		worker = AppHost.send(activity, "PGLoginPlugin", "checkLogin", luis);
		// Confirming sends the pending record, saves luis's login, deletes the client folder and
		// empties Inspeccion.
		confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.answer(activity, worker).startsWith(OK));
		// Reads the server's private mRows, the rows it received per entity, to see that the
		// record was sent.
		List<Map<String, String>> sent = ReflectionHelpers.<Map<String, List<Map<String, String>>>>getField(mServer, "mRows")
				.get("Inspeccion");
		assertEquals("Visita", sent.get(sent.size() - 1).get("Titulo"));
		assertSavedLogin("luis", "luis123");
		assertFalse(clientDir.exists());
		assertEquals(0, Global.getEntityManager().getRowsCount("Inspeccion"));
	}

	static void assertSavedLogin(String user, String password) {
		Credentials saved = Global.getEntityManager().getLogin();
		// All three parts go into one string, so a failure shows the whole saved login.
		assertEquals(user + " " + password + " demo", saved.getLogin() + " " + saved.getPassword() + " " + saved.getClient());
	}

	/** Runs the UI thread until the plugin's confirm dialog shows. */
	static AlertDialog confirmDialog() throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ProgressDialog is itself an AlertDialog, so it is excluded to wait past the progress
		// shown before the confirm dialog. Each round sleeps 50 ms for the worker and idles the UI
		// thread to run what it posted.
		while (!(dialog instanceof AlertDialog) || dialog instanceof ProgressDialog || !dialog.isShowing()) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		return (AlertDialog) dialog;
	}
}
