/*
 * Round-trips the configuration through Global.saveConfig and Global.loadConfig. Values set in
 * memory are written to config.xml without being readable there, and loading restores them, with
 * the default credentials going into Global._Credentials. The second test uses '&' and '<', which
 * XML must escape, to show that such values survive the trip unchanged.
 */
package es.raldetec.amplus.core.globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.data.configuration.Synchronization;
import es.raldetec.amplus.data.services.Credentials;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void savedConfigurationIsEncryptedAndReadBack() throws Exception {
		AmplusActivity activity = AppHost.start();
		Global._Config.setURLSevices("http://127.0.0.1:9999/wsURLs.svc");
		Global._Config.setConfigLanguage("2");
		Global._Config.setSendDeviceInfoFrequency(7);
		Global._Config.getSynchronization().setFrequency(3);
		Global._Config.setDefaultCredentials(new Credentials("ana", "pw", "cli"));
		Global.saveConfig();

		String onDisk = new String(java.nio.file.Files.readAllBytes(
				new File(Path.getDataDir() + "config.xml").toPath()), StandardCharsets.UTF_8);
		// "9999" is the port in the saved address; its absence shows the address is not stored as
		// readable text.
		assertFalse(onDisk.contains("9999"));

		Global.loadConfig(activity);
		assertEquals("http://127.0.0.1:9999/wsURLs.svc", Global._Config.getURLServices());
		// The value set with setConfigLanguage comes back through getCurrentLanguage.
		assertEquals("2", Global._Config.getCurrentLanguage());
		assertEquals(7, Global._Config.getSendDeviceInfoFrequency());
		assertEquals(3, Global._Config.getSynchronization().getFrequency());
		// The type is never set here, so Automatic is the value the app holds after start.
		assertEquals(Synchronization.SyncronizationType.Automatic, Global._Config.getSynchronization().getType());
		// The default credentials are restored into Global._Credentials, not read from _Config.
		assertEquals("ana", Global._Credentials.getLogin());
		assertEquals("pw", Global._Credentials.getPassword());
		assertEquals("cli", Global._Credentials.getClient());
	}

	@Test
	public void markupCharactersInSavedValuesAreReadBack() throws Exception {
		AmplusActivity activity = AppHost.start();
		// '&' and '<' are markup characters in XML; the password must come back exactly as
		// written.
		Global._Config.setDefaultCredentials(new Credentials("ana", "p&ss<1", "cli"));
		Global.saveConfig();

		Global.loadConfig(activity);
		assertEquals("p&ss<1", Global._Credentials.getPassword());
	}
}
