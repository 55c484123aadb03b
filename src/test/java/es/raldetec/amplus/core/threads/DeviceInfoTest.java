/*
 * Checks that logging in sends one device-info record to SoapServer, with the login and device id,
 * and clears the local list. Going back to the login page with GoTo must then disable
 * SendDeviceInfoThread.
 */
package es.raldetec.amplus.core.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.globals.Global;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	SoapServer mServer;

	@After
	public void tearDown() {
		// Stops the sending thread so it does not keep running into the next test.
		SendDeviceInfoThread.stop();
		mServer.stop();
	}

	@Test
	public void loginSendsDeviceInfoUntilBackOnLoginPage() throws Exception {
		AmplusActivity activity = AppHost.start();
		mServer = AppHost.startServer();
		AppHost.login(activity, "ana", "ana123", "demo");

		// Sending runs in the background, so this polls every 100 ms, up to 100 times (10 s),
		// until the server has a record and the local list is cleared.
		for (int i = 0; i < 100 && (mServer.getDeviceInfos().isEmpty()
				|| Global.getEntityManager().getDeviceInfoList() != null); i++) {
			Thread.sleep(100);
		}
		List<Map<String, String>> infos = mServer.getDeviceInfos();
		assertEquals(1, infos.size());
		assertEquals("ana", infos.get(0).get("Login"));
		assertEquals(AppHost.DEVICE_ID, infos.get(0).get("IMEI"));
		assertNull(Global.getEntityManager().getDeviceInfoList());

		String back = new JSONArray().put(Global.getLoginUrl()).toString();
		String callback = AppHost.exec(activity, "PGGlobalPlugin", "GoTo", back);
		assertTrue(callback, callback.startsWith("javascript:PhoneGap.callback(\"cb\",1,"));
		assertFalse(SendDeviceInfoThread.isEnabled());
	}
}
