/*
 * Drives PGGlobalPlugin's GetDataEntity through AppHost.exec against a SOAP server started before
 * each test, then checks both the answer and the on-device database. openApplication starts the
 * activity and the server and opens the application before every test. Each test calls
 * getDataEntity with four string arguments and decodes the returned javascript callback with
 * message. values flattens the answered rows or list items, and storedRows counts what was
 * written. The offline cases cut the network through Robolectric's ConnectivityManager shadow, so
 * only the status and the stored rows can be checked.
 */
package es.raldetec.amplus.core.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.data.device.SecurityToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.SoapServer;

/**
 * Fetching server data on demand (PGGlobalPlugin GetDataEntity: entity, filter JSON, delete
 * first, screen JSON or "null"), from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataEntityTest {

	/**
	 * Filter JSON with one condition, CodProvincia equal to "41"; for it the server answers two
	 * Municipio rows.
	 */
	private static final String SEVILLA = "{\"FilterGroup\":{\"filters\":{\"Filter\":"
			+ "{\"Campo\":\"CodProvincia\",\"Valor\":\"41\",\"operador\":\"Igual\"}}}}";
	/**
	 * Filter JSON with an empty filters value, used where the whole entity is expected, as the
	 * three Provincia rows show.
	 */
	private static final String NO_FILTER = "{\"FilterGroup\":{\"filters\":\"\"}}";

	private SoapServer mServer;
	private AmplusActivity mActivity;

	@Before
	public void openApplication() throws Exception {
		mActivity = AppHost.start();
		mServer = AppHost.startServer();
		AppHost.openApplication(mActivity);
	}

	@After
	public void stopServer() {
		// Each test starts its own server in openApplication, so each one is stopped here.
		mServer.stop();
	}

	@Test
	public void withoutAScreenTheFetchedRowsAreAnsweredAndReplaceTheStoredOnes() throws Exception {
		String callback = getDataEntity("Municipio", SEVILLA, "true", "null");

		// The JSON's root is named "DataSerialized " with a space, as DataSerialized writes it.
		JSONArray rows = new JSONObject(message(callback)).getJSONObject("DataSerialized ")
				.getJSONObject("DocumentElement").getJSONArray("Municipio");
		// values joins Codigo and Nombre per row, so the two rows give "[41091 Sevilla, 41038 Dos
		// Hermanas]".
		assertEquals("[41091 Sevilla, 41038 Dos Hermanas]", values(rows, "Codigo", "Nombre"));
		// With the delete flag "true", the table holds exactly the two fetched rows afterwards.
		assertEquals(2, storedRows("Municipio"));
	}

	@Test
	public void withAListScreenTheListIsRefilled() throws Exception {
		String callback = getDataEntity("Inspeccion", NO_FILTER, "false",
				"{\"screen\":{\"id\":\"second\",\"list\":[{\"id\":\"lstInspecciones\",\"data\":[]}]}}");

		// With a screen argument, the message is that screen JSON again, its list now holding the
		// fetched Inspeccion rows as items.
		JSONObject list = new JSONObject(message(callback)).getJSONObject("screen").getJSONObject("list");
		assertEquals("[1 Revisión de caldera, 2 Inspección de ascensor, 3 Revisión eléctrica]",
				values(list.getJSONArray("data"), "IdInspeccion", "Titulo"));
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheFirstPageStillFetched() throws Exception {
		// Puts in a token named as expired; the fetch must still answer all three Provincia rows.
		Global._Token = new SecurityToken("caducado");

		String callback = getDataEntity("Provincia", NO_FILTER, "true", "null");

		JSONArray rows = new JSONObject(message(callback)).getJSONObject("DataSerialized ")
				.getJSONObject("DocumentElement").getJSONArray("Provincia");
		assertEquals("[28 Madrid, 08 Barcelona, 41 Sevilla]", values(rows, "Codigo", "Nombre"));
	}

	@Test
	public void offlineItAnswersGetDataEntityError() throws Exception {
		// A null active network makes the device report no connection, and the plugin answers
		// status 3 with its error text.
		shadowOf(mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		assertEquals("javascript:PhoneGap.callback(\"cb\",3,\"No se pudieron obtener los datos del servidor\")",
				getDataEntity("Municipio", SEVILLA, "false", "null"));
	}

	@Test
	public void offlineTheDeleteFlagKeepsTheStoredRows() throws Exception {
		// Fills Municipio online first, so there are two stored rows for the offline call to keep
		// or delete.
		getDataEntity("Municipio", SEVILLA, "true", "null");
		shadowOf(mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		// The offline fetch with delete "true" gets no answer, and the two stored rows are still
		// there afterwards.
		getDataEntity("Municipio", NO_FILTER, "true", "null");
		assertEquals(2, storedRows("Municipio"));
	}

	private String getDataEntity(String... args) throws InterruptedException {
		// Each argument becomes a JSON string, so the flag and "null" reach the plugin as text,
		// e.g. ["Municipio","{...}","true","null"].
		return AppHost.exec(mActivity, "PGGlobalPlugin", "GetDataEntity", new JSONArray(List.of(args)).toString());
	}

	/** The message of a callback javascript:PhoneGap.callback("cb",status,message). */
	private static String message(String callback) throws Exception {
		// In javascript:PhoneGap.callback("cb",1,"OK") the first comma at or after index 30 is the
		// one after "cb", at 33. Adding 3 skips that comma, the one-digit status and the next
		// comma, landing on the message's opening quote at 36. Dropping the last character removes
		// ")". Wrapping the rest in brackets lets JSONArray unescape the quoted string.
		return new JSONArray("[" + callback.substring(callback.indexOf(',', 30) + 3, callback.length() - 1) + "]").getString(0);
	}

	/** Each row, or each list item's fields, as its named values. */
	private static String values(JSONArray rows, String... names) throws Exception {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			// List items hold their columns under "fields", while plain rows hold them directly;
			// both are read the same way.
			JSONObject row = rows.getJSONObject(i).optJSONObject("fields") != null
					? rows.getJSONObject(i).getJSONObject("fields") : rows.getJSONObject(i);
			List<String> parts = new ArrayList<String>();
			for (String name : names)
				parts.add(row.getString(name));
			values.add(String.join(" ", parts));
		}
		// List.toString gives the "[a b, c d]" form the assertions compare against.
		return values.toString();
	}

	private static long storedRows(String entity) {
		// Opens the application's database read-only, so counting cannot change what the plugin
		// stored.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Path.getDataBasePath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, entity);
		} finally {
			db.close();
		}
	}
}
