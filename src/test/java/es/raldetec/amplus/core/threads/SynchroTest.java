/*
 * Tests that saved records are sent to SoapServer and then removed from the local database and the
 * disk. Each test stores a record and its line with saveRecord, as the page would, then sends
 * them. Sending is either blocking through syncSend, or on the background thread through start,
 * which ends by counting down mSent. Each test then reads the server's rows with serverRow and
 * local counts with count. setUp opens an application with manual synchronization and registers
 * the listener; tearDown stops sending and the server.
 */
package es.raldetec.amplus.core.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.threads.SynchroThread.OnSendDataListener;
import es.raldetec.amplus.data.configuration.Synchronization.SyncronizationType;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.EntityWork;
import es.raldetec.amplus.data.services.FieldVersion;
import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.sqliteprovider.SQLiteConnector.ActionOperation;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.server.SoapServer;

/**
 * Sending the saved records (SynchroThread through SynchroManager) to the server stand-in: a
 * record of the application's main screen with its signature and a line of its second screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchroTest {

	/**
	 * Host activity from setUp, used for plugin calls and syncSend.
	 */
	AmplusActivity mActivity;
	SoapServer mServer;
	/**
	 * Signature file of the last saveRecord call; a sent record must have it deleted.
	 */
	File mSignature;
	/**
	 * Counted down once by onStopSend, so tests using start can wait for one sending pass to end.
	 */
	CountDownLatch mSent = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		mActivity = AppHost.start();
		mServer = AppHost.startServer();
		// Set before the application opens, so it is opened with manual synchronization and each
		// test starts sending itself.
		Global._Config.getSynchronization().setType(SyncronizationType.Manual);
		AppHost.openApplication(mActivity);
		SynchroManager.setOnSendDataListener(new OnSendDataListener() {
			public void onSendData() {
			}

			public void onStopSend() {
				mSent.countDown();
			}
		});
	}

	@After
	public void tearDown() {
		// Sending is stopped and the listener cleared before the server goes down.
		SynchroManager.stop();
		SynchroManager.setOnSendDataListener(null);
		mServer.stop();
	}

	@Test
	public void syncSendSendsTheRecordItsSignatureAndItsLineAndRemovesThem() throws Exception {
		saveRecord("true");
		// The record and its line count as one pending item.
		assertEquals(1, Global.getDataPendingCount());

		// syncSend returns only after sending, so the assertions can read the server and the
		// database directly.
		SynchroManager.syncSend(mActivity, Global._Credentials);

		Map<String, String> sent = serverRow("Inspeccion", "Nueva");
		assertEquals("4", sent.get("IdInspeccion"));
		assertEquals("ana", sent.get("Inspector"));
		assertTrue(sent.get("Firma").length() > 0);
		// The line reaches the server with the same IdInspeccion as its parent record.
		assertEquals("4", serverRow("Linea", "Filtro").get("IdInspeccion"));
		assertEquals(0, Global.getDataPendingCount());
		assertEquals(0, count("SELECT COUNT(*) FROM Inspeccion WHERE Titulo = 'Nueva'"));
		assertEquals(0, count("SELECT COUNT(*) FROM Linea"));
		// After a successful send the signature file is deleted along with the rows.
		assertFalse(mSignature.exists());
	}

	@Test
	public void startFalseSendsAndLogsInAgainOnATokenFault() throws Exception {
		saveRecord("true");
		// A token the server rejects makes the send fail with a token fault.
		Global._Token = new SecurityToken("caducado");

		SynchroManager.start(false);

		// start(false) sends on a background thread, so the test waits up to 15 s for it to stop.
		assertTrue(mSent.await(15, TimeUnit.SECONDS));
		assertEquals("4", serverRow("Inspeccion", "Nueva").get("IdInspeccion"));
		// A new token after the send shows the thread logged in again with the stored credentials
		// and retried.
		assertNotEquals("caducado", Global._Token.getToken());
		assertEquals(0, Global.getDataPendingCount());
	}

	@Test
	public void aTokenFaultWhoseLoginFailsKeepsTheRecord() throws Exception {
		saveRecord("true");
		Global._Token = new SecurityToken("caducado");
		// A wrong password makes the new login fail, so the record must stay pending and nothing
		// reaches the server.
		Global._Credentials = new Credentials("ana", "otra", "demo");

		SynchroManager.start(false);

		assertTrue(mSent.await(15, TimeUnit.SECONDS));
		assertNull(serverRow("Inspeccion", "Nueva"));
		assertEquals(1, Global.getDataPendingCount());
	}

	@Test
	public void theAutomaticLoopSendsTheReadyRecords() throws Exception {
		saveRecord("true");

		// start(true) runs the automatic loop, which is still running after the first pass has
		// sent the record.
		SynchroManager.start(true);

		assertTrue(mSent.await(15, TimeUnit.SECONDS));
		assertEquals("4", serverRow("Inspeccion", "Nueva").get("IdInspeccion"));
		assertEquals(0, Global.getDataPendingCount());
		assertTrue(SynchroManager.isRunning());
	}

	@Test
	public void aTitleWithAnAmpersandAndAngleBracketIsSentAsTyped() throws Exception {
		// A title with XML special characters must arrive unchanged.
		saveRecord("true", "Luz & gas <2026>");

		SynchroManager.syncSend(mActivity, Global._Credentials);

		assertEquals("4", serverRow("Inspeccion", "Luz & gas <2026>").get("IdInspeccion"));
		assertEquals(0, Global.getDataPendingCount());
	}

	@Test
	public void aRecordIsSentThoughAListedApplicationHasNoFile() throws Exception {
		saveRecord("true");
		// Removes the application's file from the client directory before sending.
		new File(Global.getClientDir() + "inspecciones/inspecciones.xml").delete();

		SynchroManager.syncSend(mActivity, Global._Credentials);

		assertEquals("4", serverRow("Inspeccion", "Nueva").get("IdInspeccion"));
	}

	@Test
	public void draftsStay() throws Exception {
		// A record saved as a draft is not sent and stays with ready_to_send false.
		saveRecord("false");

		SynchroManager.syncSend(mActivity, Global._Credentials);

		assertNull(serverRow("Inspeccion", "Nueva"));
		assertEquals(1, count("SELECT COUNT(*) FROM Inspeccion WHERE Titulo = 'Nueva' AND [$ready_to_send] = 'false'"));
	}

	@Test
	public void overLteAFieldSentOnlyOnWiFiIsHeldBack() throws Exception {
		saveRecord("true");
		// Makes the active network mobile LTE.
		shadowOf(mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
				true, NetworkInfo.State.CONNECTED));
		// Loads the entity definitions so the Inspector field can be changed before sending.
		Global.loadEntitiesFromDisk();
		for (EntityVersion entity : Global._Entities) {
			for (FieldVersion field : entity.getColumns()) {
				if (field.getName().equals("Inspector")) {
					// Channel 3 on Inspector holds that field back on this network: the row
					// arrives without it.
					field.setChannel(3);
				}
			}
		}

		SynchroManager.syncSend(mActivity, Global._Credentials);

		assertNull(serverRow("Inspeccion", "Nueva").get("Inspector"));
	}

	/**
	 * Enters a record on the main screen (title and signature) and a line on the second, as the
	 * page sends them, and stores them as SaveData does (the record ready to send or a draft).
	 */
	void saveRecord(String readyToSend) throws Exception {
		// Stores a record titled "Nueva".
		saveRecord(readyToSend, "Nueva");
	}

	void saveRecord(String readyToSend, String title) throws Exception {
		// A small file in the blobs directory serves as the signature whose path goes in imgFirma.
		mSignature = new File(Path.getBlobsDir(), "firma_nueva.jpg");
		mSignature.getParentFile().mkdirs();
		java.nio.file.Files.write(mSignature.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		// The title is put into the JSON text as given, without escaping.
		String main = "{\"screen\":{\"id\":\"main\",\"label\":{\"id\":\"lbInspector\",\"data\":\"ana\"},"
				+ "\"text\":{\"id\":\"txTitulo\",\"data\":\"" + title + "\"},\"image\":{\"id\":\"imgFirma\",\"data\":\"" + mSignature + "\"}}}";
		String second = "{\"screen\":{\"id\":\"second\",\"list\":{\"id\":\"lstLineas\",\"data\":"
				+ "{\"fields\":{\"Concepto\":\"Filtro\",\"Cantidad\":\"2\"},\"selected\":\"false\"}}}}";
		// Each screen is sent with its own SetData_ call, main first, then the second screen with
		// the line.
		AppHost.exec(mActivity, "PGGlobalPlugin", "SetData_", new JSONArray().put(main).toString());
		AppHost.exec(mActivity, "PGGlobalPlugin", "SetData_", new JSONArray().put(second).toString());

		EntityManager db = Global.getEntityManager();
		// Boolean.parseBoolean gives true only for "true" in any case, so any other text stores a
		// draft.
		db.insertEntity(Global._Entity, ActionOperation.INSERT, Boolean.parseBoolean(readyToSend));
		// Each child entity, here the line, is stored with the same ready flag as its parent.
		for (EntityWork child : Global._EntityWork.getChildrens()) {
			db.insertEntity(child.getEntity(), ActionOperation.INSERT, Boolean.parseBoolean(readyToSend));
		}
	}

	/** The row the server keeps for the table whose title or concept is the text, if any. */
	Map<String, String> serverRow(String table, String text) {
		// mRows maps each table name to the rows the server has received.
		Map<String, List<Map<String, String>>> rows = ReflectionHelpers.getField(mServer, "mRows");
		for (Map<String, String> row : rows.get(table)) {
			// Records match on Titulo and lines on Concepto; the first match wins.
			if (text.equals(row.get("Titulo")) || text.equals(row.get("Concepto"))) {
				return row;
			}
		}
		// Null when no row of the table has this text.
		return null;
	}

	/**
	 * Opens a separate read-only connection and returns the first column of the first row, as with
	 * a COUNT query.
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
}
