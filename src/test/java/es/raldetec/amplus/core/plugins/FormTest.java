/*
 * Drives PGGlobalPlugin's form actions through AppHost.exec with screen JSON shaped like the
 * page's, then checks the callback and the rows written to the database. Most tests first call
 * openApplication, which starts the activity and a SOAP server and opens the application;
 * stopServer stops that server afterwards. The MoveFile and StartLocation/StopLocation tests only
 * start the activity. Within a test the call order matters: SetData_ keeps entered values and
 * lines across calls until SaveData stores them or CleanData empties them, and LoadEntity loads
 * the record selected by an earlier SetData_. The helpers turn single-quoted JSON into real JSON,
 * decode callbacks, find a screen field by id and read stored rows by column name.
 */
package es.raldetec.amplus.core.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.nd.mobile.AppHost;
import com.nd.mobile.HostMediaStore;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.globals.Path;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import standin.server.SoapServer;

/**
 * Filling a form (LoadFields_, LoadEntity, SelectionChange, GetActionBinding) and entering and
 * saving a record (SetData_, SaveData, CleanData, MoveFile, StartLocation, StopLocation), with
 * the screen JSON the application's page sends.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	/**
	 * Status 1 is the answer to accepted calls; INVALID is the status 2 answer to rejected input.
	 */
	private static final String OK = "javascript:PhoneGap.callback(\"cb\",1,\"OK\")";
	private static final String INVALID = "javascript:PhoneGap.callback(\"cb\",2,\"INVALID_ACTION\")";

	/**
	 * Main screen as the page sends it. Its labels are bound to session values by a leading "$_",
	 * and its text fields, image field and combos are empty for LoadFields_ to fill. Because json
	 * swaps every single quote, no value here may contain an apostrophe.
	 */
	private static final String MAIN = json("{'screen':{'id':'main','label':[{'id':'lbInspector','data':'$_Login'},"
			+ "{'id':'lbUsuario','data':'$_UserName'},{'id':'lbHoy','data':'$_Date'}],'text':[{'id':'txTitulo','data':''},"
			+ "{'id':'txUnidades','data':''},{'id':'txImporte','data':''},{'id':'txFecha','data':''}],'combo':[{'id':'cbProvincia','data':[]},"
			+ "{'id':'cbMunicipio','data':[]}],'image':[{'id':'imgFirma','data':''}]}}");

	private SoapServer mServer;

	@After
	public void stopServer() {
		// Only tests that called openApplication have a server to stop.
		if (mServer != null)
			mServer.stop();
	}

	@Test
	public void openingAStoredRecordFillsTheFormFromIt() throws Exception {
		AmplusActivity activity = openApplication();
		// The list is filled from the stored Inspeccion rows, each item holding its columns under
		// "fields".
		JSONObject second = screen(call(activity, "LoadFields_", json("{'screen':{'id':'second','list':[{'id':'lstInspecciones','data':[]}]}}")));
		assertEquals("[1 Revisión de caldera, 2 Inspección de ascensor]", items(field(second, "list", "lstInspecciones"), "IdInspeccion", "Titulo"));

		// Marking item 1 as selected is how SetData_ tells LoadEntity which record to load.
		assertEquals(OK, call(activity, "SetData_", json("{'screen':{'id':'second','list':[{'id':'lstInspecciones','data':["
				+ "{'fields':{'$PK':'1','IdInspeccion':'1','Titulo':'Revisión de caldera'},'selected':'true'}]}]}}")));
		assertEquals(OK, call(activity, "LoadEntity"));
		// A LoadFields_ call after LoadEntity fills the main screen from that record instead of
		// leaving it empty.
		JSONObject main = screen(call(activity, "LoadFields_", MAIN));

		assertEquals("Revisión de caldera", field(main, "text", "txTitulo").getString("data"));
		// Decimals come back with a comma and dates in dd/MM/yyyy HH:mm:ss form, the forms the
		// text fields show.
		assertEquals("150,50", field(main, "text", "txImporte").getString("data"));
		assertEquals("10/05/2024 09:30:00", field(main, "text", "txFecha").getString("data"));
		// The combo lists every Provincia, with the record's CodProvincia, 28, selected.
		assertEquals("[08 Barcelona false, 28 Madrid true, 41 Sevilla false]", items(field(main, "combo", "cbProvincia"), "value", "label", "selected"));
		// Only municipios of the selected province 28 are offered, with the record's own municipio
		// selected.
		assertEquals("[28005 false, 28065 false, 28079 true]", items(field(main, "combo", "cbMunicipio"), "value", "selected"));
		// The $_Login label shows the login in lower case and is marked read-only by permission
		// "Read"; $_UserName shows the user's name, "Ana".
		assertEquals("ana", field(main, "label", "lbInspector").getString("data"));
		assertEquals("Read", field(main, "label", "lbInspector").getString("permission"));
		assertEquals("Ana", field(main, "label", "lbUsuario").getString("data"));
		// LoadFields_ adds each field's validation rules and dataType to the screen JSON; the
		// bad-values test sends these back.
		JSONObject titulo = field(main, "text", "txTitulo").getJSONObject("validation");
		assertEquals("true", titulo.getString("required"));
		assertEquals("50", titulo.getString("maxLength"));
		assertEquals("INTEGER", field(main, "text", "txUnidades").getString("dataType"));
	}

	@Test
	public void aNewFormShowsTheDateAndPicksMunicipiosByProvinciaAndItsActions() throws Exception {
		AmplusActivity activity = openApplication();
		JSONObject main = screen(call(activity, "LoadFields_", MAIN));
		// $_Date is filled with the current date and time in the same dd/MM/yyyy HH:mm:ss form.
		assertTrue(field(main, "label", "lbHoy").getString("data").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		// With no province chosen yet, the municipio combo is empty.
		assertEquals("[]", items(field(main, "combo", "cbMunicipio"), "value"));

		JSONObject changed = screen(call(activity, "SelectionChange", json("{'screen':{'id':'main','combo':[{'id':'cbProvincia','data':["
				+ "{'label':'Barcelona','value':'08','selected':'true'},{'label':'Madrid','value':'28','selected':'false'}]}]}}")));
		// Choosing Barcelona ("08") refills cbMunicipio with that province's municipios only.
		assertEquals("[08019 Barcelona, 08187 Sabadell]", items(field(changed, "combo", "cbMunicipio"), "value", "label"));

		// For the given screen id, GetActionBinding answers which page element and event trigger
		// which plugin action, in screen order.
		JSONObject binding = new JSONObject(message(call(activity, "GetActionBinding", "main"))).getJSONObject("actionBinding");
		assertEquals("[cbProvincia change SelectionChange, btnFirma click Signature, btnLineas click GoTo, btnGuardar click Save, "
				+ "btnBorrador click Save, btnLimpiar click Clean, btnSalir click AppList]", items(binding.getJSONArray("actions"), "item", "event", "action"));
	}

	@Test
	public void aRecordIsSavedReadyToSendWithItsLinesSignatureAndPosition() throws Exception {
		AmplusActivity activity = openApplication();
		// An empty file is enough, since the test only checks that SaveData moves it from the
		// temporary folder to the blobs folder.
		File signature = new File(Path.getTemporaryDir(), "firma.png");
		signature.getParentFile().mkdirs();
		signature.createNewFile();
		ShadowLocationManager location = shadowOf(activity.getSystemService(LocationManager.class));
		assertEquals(OK, call(activity, "StartLocation"));
		// The listener registers from its own thread, so the location is simulated only once it is
		// listening; before that it would be lost.
		waitFor(() -> location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(PGGlobalPlugin.mGpsListener));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.4168);
		fix.setLongitude(-3.7038);
		location.simulateLocation(fix);

		// Importe uses a comma decimal and the date uses the dd/MM/yyyy form, as the form shows
		// them.
		assertEquals(OK, call(activity, "SetData_", json("{'screen':{'id':'main','text':[{'id':'txTitulo','data':'Ascensor'},"
				+ "{'id':'txUnidades','data':'3'},{'id':'txImporte','data':'12,5'},{'id':'txFecha','data':'01/02/2024 10:00:00'}],"
				+ "'combo':[{'id':'cbProvincia','data':[{'label':'Madrid','value':'28','selected':'true'}]}],"
				+ "'image':[{'id':'imgFirma','data':'" + signature.getPath() + "'}]}}")));
		// A second SetData_ on screen "second" adds lines to the same record; they stay with it
		// until SaveData.
		assertEquals(OK, call(activity, "SetData_", json("{'screen':{'id':'second','list':[{'id':'lstLineas','data':["
				+ "{'fields':{'Concepto':'Cable','Cantidad':'2'},'selected':'false'},{'fields':{'Concepto':'Motor','Cantidad':'1'},'selected':'false'}]}]}}")));
		JSONObject second = screen(call(activity, "LoadFields_", json("{'screen':{'id':'second','list':[{'id':'lstLineas','data':[]}]}}")));
		assertEquals("[Cable 2, Motor 1]", items(field(second, "list", "lstLineas"), "Concepto", "Cantidad"));
		// The second argument "true" saves the record as ready to send.
		assertEquals(OK, call(activity, "SaveData", "main", "true"));

		JSONObject row = rows("SELECT * FROM Inspeccion WHERE Titulo = 'Ascensor'").getJSONObject(0);
		// The comma decimal "12,5" is stored as "12.5".
		assertEquals("12.5", row.getString("Importe"));
		assertEquals("01/02/2024 10:00:00", row.getString("Fecha"));
		assertEquals("28", row.getString("CodProvincia"));
		assertEquals("true", row.getString("$ready_to_send"));
		// $HDN_XCoord holds the simulated location's longitude and $HDN_YCoord its latitude.
		assertEquals(-3.7038, Double.parseDouble(row.getString("$HDN_XCoord")), 0);
		assertEquals(40.4168, Double.parseDouble(row.getString("$HDN_YCoord")), 0);
		assertTrue(row.getString("$HDN_DateTime").length() > 0);
		// The signature path is rewritten to the blobs folder, the file is moved there, and the
		// temporary folder is then removed.
		assertEquals(new File(Path.getBlobsDir(), "firma.png"), new File(row.getString("Firma")));
		assertTrue(new File(row.getString("Firma")).exists());
		assertFalse(new File(Path.getTemporaryDir()).exists());
		// Lines get the same ready-to-send flag as the record they belong to.
		assertEquals("[Cable true, Motor true]", items(rows("SELECT * FROM Linea ORDER BY Concepto"), "Concepto", "$ready_to_send"));
		// The pending count is one although two Linea rows were also stored ready to send.
		assertEquals("javascript:PhoneGap.callback(\"cb\",1,1)", call(activity, "GetPendingData"));
	}

	@Test
	public void aRecordTakesAFixAFewMetresAndSecondsAfterTheFirst() throws Exception {
		AmplusActivity activity = openApplication();
		ShadowLocationManager location = shadowOf(activity.getSystemService(LocationManager.class));
		// The same sequence runs once per provider, network first, to show that both listeners
		// feed SaveData.
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			assertEquals(OK, call(activity, "StartLocation"));
			boolean gps = provider.equals(LocationManager.GPS_PROVIDER);
			waitFor(() -> location.getLocationUpdateListeners(provider).contains(gps ? PGGlobalPlugin.mGpsListener : PGGlobalPlugin.mNetworkListener));
			// Two locations 2 s apart, 40.4168 then 40.41685: about 5.5 m further north, 0.00005
			// degrees at roughly 111 km per degree.
			location.simulateLocation(fix(provider, 40.4168, 0));
			location.simulateLocation(fix(provider, 40.41685, 2));
			// Waits until the listener holds the second location, so SaveData cannot read the
			// first one.
			waitFor(() -> {
				Location last = gps ? PGGlobalPlugin.mGpsListener.getLocation() : PGGlobalPlugin.mNetworkListener.getLocation();
				return last != null && last.getLatitude() == 40.41685;
			});

			assertEquals(OK, call(activity, "SetData_", json("{'screen':{'id':'main','text':[{'id':'txTitulo','data':'" + provider + "'}]}}")));
			assertEquals(OK, call(activity, "SaveData", "main", "false"));
			JSONObject row = rows("SELECT * FROM Inspeccion WHERE Titulo = '" + provider + "'").getJSONObject(0);
			// The stored latitude is the later location's.
			assertEquals(40.41685, Double.parseDouble(row.getString("$HDN_YCoord")), 0);
		}
	}

	@Test
	public void aDraftIsSavedNotReadyToSendWithoutAFixAndCleanDataEmptiesTheForm() throws Exception {
		AmplusActivity activity = openApplication();
		// No StartLocation here, so SaveData has no location to store.
		assertEquals(OK, call(activity, "SetData_", json("{'screen':{'id':'main','text':[{'id':'txTitulo','data':'Borrador'}]}}")));
		assertEquals(OK, call(activity, "SetData_", json("{'screen':{'id':'second','list':[{'id':'lstLineas','data':["
				+ "{'fields':{'Concepto':'Cable','Cantidad':'2'},'selected':'false'}]}]}}")));
		// "false" saves a draft.
		assertEquals(OK, call(activity, "SaveData", "main", "false"));

		JSONObject row = rows("SELECT * FROM Inspeccion WHERE Titulo = 'Borrador'").getJSONObject(0);
		assertEquals("false", row.getString("$ready_to_send"));
		// Without a location, both coordinates are stored as 0.
		assertEquals(0, Double.parseDouble(row.getString("$HDN_XCoord")), 0);
		assertEquals(0, Double.parseDouble(row.getString("$HDN_YCoord")), 0);
		assertEquals("[Cable false]", items(rows("SELECT * FROM Linea"), "Concepto", "$ready_to_send"));
		// A draft is not counted as pending.
		assertEquals("javascript:PhoneGap.callback(\"cb\",1,0)", call(activity, "GetPendingData"));

		// CleanData empties the entered record, so a new LoadFields_ gives an empty title.
		assertEquals(OK, call(activity, "CleanData"));
		assertEquals("", field(screen(call(activity, "LoadFields_", MAIN)), "text", "txTitulo").getString("data"));
	}

	@Test
	public void aFailedSaveTakesDownItsProgressDialog() throws Exception {
		AmplusActivity activity = openApplication();
		assertEquals(OK, call(activity, "SetData_", json("{'screen':{'id':'main','text':[{'id':'txTitulo','data':'Borrador'}]}}")));

		// SaveData without its second argument is refused, and the progress dialog must be gone on
		// that path too.
		assertEquals(INVALID, call(activity, "SaveData", "main"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void badValuesAndAMissingRequiredColumnAreInvalid() throws Exception {
		AmplusActivity activity = openApplication();
		// Each entry breaks one rule that LoadFields_ reports: an empty required title, 51
		// characters against maxLength 50, a comma in an INTEGER, a letter in a LONG, a point
		// instead of a comma in a DECIMAL, and a date not in dd/MM/yyyy HH:mm:ss form.
		String[] bad = {
				"'txTitulo','dataType':'STRING','validation':{'required':'true','maxLength':'50'},'data':''",
				"'txTitulo','dataType':'STRING','validation':{'required':'true','maxLength':'50'},'data':'" + "x".repeat(51) + "'",
				"'txUnidades','dataType':'INTEGER','validation':{'required':'false','maxLength':'5'},'data':'3,5'",
				"'txNumero','dataType':'LONG','validation':{'required':'false','maxLength':'10'},'data':'12a'",
				"'txImporte','dataType':'DECIMAL','validation':{'required':'false','maxLength':'10'},'data':'12.5'",
				"'txFecha','dataType':'DATETIME','validation':{'required':'false','maxLength':'19'},'data':'2024-02-01 10:00'" };
		for (String field : bad)
			assertEquals(field, INVALID, call(activity, "SetData_", json("{'screen':{'id':'main','text':[{'id':" + field + "}]}}")));

		// A valid Importe on its own is accepted, yet saving is refused because the required title
		// was never set.
		assertEquals(OK, call(activity, "SetData_", json("{'screen':{'id':'main','text':[{'id':'txImporte','data':'12,5'}]}}")));
		assertEquals(INVALID, call(activity, "SaveData", "main", "true"));
	}

	@Test
	public void moveFileMovesAPictureIntoTheTemporaryFolder() throws Exception {
		AmplusActivity activity = AppHost.start();
		File taken = picture("DCIM/foto.jpg");
		File chosen = picture("Pictures/galeria.jpg");
		Robolectric.buildContentProvider(HostMediaStore.class).create("media").get().file = chosen;

		// A plain file path is moved into the temporary folder under its own name, and the
		// original is removed.
		String moved = message(call(activity, "MoveFile", taken.getPath()));
		assertEquals(new File(Path.getTemporaryDir(), "foto.jpg"), new File(moved));
		assertTrue(new File(moved).exists());
		assertFalse(taken.exists());
		// A content URI is resolved through the provider and moved the same way.
		assertEquals(new File(Path.getTemporaryDir(), "galeria.jpg"), new File(message(call(activity, "MoveFile", "content://media/external/images/media/5"))));
		assertFalse(chosen.exists());
	}

	@Test
	public void startLocationListensToGpsAndNetworkUntilStopLocation() throws Exception {
		AmplusActivity activity = AppHost.start();
		ShadowLocationManager location = shadowOf(activity.getSystemService(LocationManager.class));

		assertEquals(OK, call(activity, "StartLocation"));
		// Each of the two providers gets exactly one listener.
		waitFor(() -> location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() == 1
				&& location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size() == 1);
		assertEquals(OK, call(activity, "StopLocation"));
		// StopLocation removes every listener from every provider.
		assertEquals(List.of(), location.getLocationUpdateListeners());
	}

	/** A fix of the provider at the latitude, the given seconds after the first. */
	private static Location fix(String provider, double latitude, int seconds) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(-3.7038);
		// The long literal keeps the product out of int arithmetic: as int, 3 s would give
		// 3,000,000,000, which is above 2,147,483,647 and would wrap to a negative value.
		fix.setElapsedRealtimeNanos(seconds * 1000000000L);
		return fix;
	}

	private AmplusActivity openApplication() throws Exception {
		AmplusActivity activity = AppHost.start();
		// Sets mServer so stopServer stops this server after the test.
		mServer = AppHost.startServer();
		AppHost.openApplication(activity);
		return activity;
	}

	/** Waits up to 5 s for the location listeners, which register from their own threads. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 checks 10 ms apart, about 5 s; the final assert checks once more, so running
		// out of time fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	private static String json(String singleQuoted) {
		// Replaces every single quote, including any inside values.
		return singleQuoted.replace('\'', '"');
	}

	private static File picture(String path) throws Exception {
		File file = new File(Path.getAppDir(), path);
		// The DCIM and Pictures folders may not exist under the app folder yet, and createNewFile
		// needs its parent.
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/** Calls PGGlobalPlugin as the page does, each argument a string; returns the page's callback. */
	private static String call(AmplusActivity activity, String action, String... args) throws InterruptedException {
		return AppHost.exec(activity, "PGGlobalPlugin", action, new JSONArray(List.of(args)).toString());
	}

	/** The message of a callback javascript:PhoneGap.callback("cb",status,message). */
	private static String message(String callback) throws Exception {
		// Skips the comma after "cb", the one-digit status and the next comma, and drops the
		// closing ")"; JSONArray then unescapes the bracket-wrapped rest.
		return new JSONArray("[" + callback.substring(callback.indexOf(',', 30) + 3, callback.length() - 1) + "]").getString(0);
	}

	private static JSONObject screen(String callback) throws Exception {
		return new JSONObject(message(callback)).getJSONObject("screen");
	}

	/** A field of the screen JSON; a type holds one field as an object and several as an array. */
	private static JSONObject field(JSONObject screen, String type, String id) throws Exception {
		// Searches the fields of one type, e.g. all "text" fields, for the matching id.
		for (JSONObject field : list(screen.opt(type)))
			if (field.getString("id").equals(id))
				return field;
		// A missing id fails with the whole screen in the message.
		throw new AssertionError(id + " not in " + screen);
	}

	private static List<JSONObject> list(Object value) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		// An array is used as it is and an object is wrapped in a one-element array; anything
		// else, such as a missing type, gives an empty list.
		JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
		if (value instanceof JSONObject)
			array.put(value);
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	/** The items of a combo or list field, or the objects of an array, each as its named values. */
	private static String items(Object field, String... names) throws Exception {
		List<String> items = new ArrayList<String>();
		// A field object is read through its "data", while a JSONArray, such as the action
		// binding's "actions" or the result of rows, is read directly.
		Object data = field instanceof JSONObject ? ((JSONObject) field).opt("data") : field;
		for (JSONObject item : list(data)) {
			// List items keep their columns under "fields"; combo items and stored rows hold them
			// directly.
			JSONObject values = item.optJSONObject("fields") != null ? item.getJSONObject("fields") : item;
			List<String> parts = new ArrayList<String>();
			for (String name : names)
				parts.add(values.getString(name));
			items.add(String.join(" ", parts));
		}
		return items.toString();
	}

	/** The stored rows the query gives, each column by name. */
	private static JSONArray rows(String sql) throws Exception {
		JSONArray rows = new JSONArray();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Path.getDataBasePath(), null, SQLiteDatabase.OPEN_READONLY);
		// try-with-resources closes the cursor before the finally block closes the database it
		// reads from.
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++)
					row.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
				rows.put(row);
			}
		} finally {
			db.close();
		}
		return rows;
	}
}
