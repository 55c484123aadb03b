package es.raldetec.amplus.core.threads;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import es.raldetec.amplus.communications.NetworkState;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.GlobalService;
import es.raldetec.amplus.core.gps.GpsListener;
import es.raldetec.amplus.core.gps.NetworkListener;
import es.raldetec.amplus.data.services.DeviceInfo;
import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.managers.WebServiceManager;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.DateTime;
import es.raldetec.amplus.utils.Util;
import es.raldetec.amplus.webservice.objects.SoapException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Hilo de envío de la información del dispositivo. Mientras está activo, cada
 * Configuration.getSendDeviceInfoFrequency() minutos guarda en la BDD el estado del dispositivo
 * y, con red, envía al servidor los guardados, del más antiguo al más reciente, borrando cada uno
 * enviado. Lo que no se envía queda guardado para la siguiente vuelta.
 */
public class SendDeviceInfoThread {

	static final int ONE_MINUTE_MS = 1000 * 60;

	static Thread mThread = null;
	static GpsListener mGpsListener = null;
	static NetworkListener mNetworkListener = null;

	public static synchronized void start(final Context context) {
		// Stopping first means a second start leaves one thread and one pair of listeners, not
		// two.
		stop();

		mGpsListener = new GpsListener(context, 1000, 0f);
		mGpsListener.start();
		mNetworkListener = new NetworkListener(context, 1000, 0f);
		mNetworkListener.start();

		mThread = new Thread() {
			@Override
			public void run() {
				Log.d("SendDeviceInfoThread", "Hilo de información del dispositivo iniciado.");
				try {
					do {
						EntityManager dbMgr = Global.getEntityManager();
						dbMgr.saveDeviceInfo(getDeviceInfo(context));
						sendDeviceInfoList(context, dbMgr);
						// The long cast keeps the product out of int range: 5 minutes gives 300000
						// ms.
						sleep(Global._Config.getSendDeviceInfoFrequency() * (long) ONE_MINUTE_MS);
					} while (true);
				} catch (InterruptedException e) {
					Log.d("SendDeviceInfoThread", "Hilo de información del dispositivo finalizado.");
				}
			}
		};
		mThread.start();
	}

	/**
	 * Does nothing when the thread was never started.
	 */
	public static synchronized void stop() {
		if (mThread != null) {
			mThread.interrupt();
			// This is cleared before the thread has ended, so isEnabled is false at once while the
			// old thread may still finish its round.
			mThread = null;
		}
		if (mGpsListener != null) {
			mGpsListener.stop();
			mGpsListener = null;
		}
		if (mNetworkListener != null) {
			mNetworkListener.stop();
			mNetworkListener = null;
		}
	}

	public static synchronized boolean isEnabled() {
		return mThread != null;
	}

	/**
	 * The current state of the device; the coordinates are 0 until a GPS or network fix exists.
	 */
	private static DeviceInfo getDeviceInfo(Context context) {
		Location location = null;
		if (mGpsListener != null) {
			location = mGpsListener.getLocation();
		}
		// GPS comes first. The network fix is used only when GPS has none.
		if (location == null && mNetworkListener != null) {
			location = mNetworkListener.getLocation();
		}

		double x = 0;
		double y = 0;
		double z = 0;
		if (location != null) {
			x = location.getLongitude();
			y = location.getLatitude();
			z = location.getAltitude();
		}

		return new DeviceInfo(Util.getFileSystemSize(), Global.BatteryLevel, DateTime.getNETDateTime(),
				Util.getDeviceID(context), "", Util.getMemoryUsage(context), x, y, z);
	}

	/**
	 * Sends the saved ones in order while the network is up; the first failure ends this round.
	 */
	private static void sendDeviceInfoList(Context context, EntityManager dbMgr) {
		ArrayList<DeviceInfo> list = dbMgr.getDeviceInfoList();
		// Null means there is nothing saved to send.
		if (list == null) {
			return;
		}
		try {
			for (DeviceInfo deviceInfo : list) {
				// This is checked before each item, so losing the network midway leaves the rest
				// saved for the next round.
				if (!NetworkState.isNetworkAvailable(context)) {
					break;
				}
				sendDeviceInfo(deviceInfo);
				// deleteLastDeviceInfo removes the oldest row, which is the one just sent.
				dbMgr.deleteLastDeviceInfo();
			}
		} catch (SoapException e) {
			// A failure leaves the unsent item and the ones after it saved. The next round retries
			// them from the oldest.
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		} catch (IOException e) {
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * A fault whose text contains "token" is taken as an expired session: it logs in once and
	 * sends again, as SynchroThread does.
	 */
	private static void sendDeviceInfo(DeviceInfo deviceInfo) throws SoapException, IOException {
		WebServiceManager ws = Global.getWebServiceManager();
		try {
			ws.sendDeviceInfo(Global._Token, deviceInfo);
		} catch (SoapException e) {
			// There is only one retry. A fault on the second send goes to the caller.
			if (e.getFault().getFaultString().contains("token")) {
				Global._Token = GlobalService.doLogin(Global._Credentials);
				// A failed login throws the original fault.
				if (Global._Token == null) {
					throw e;
				}
				ws.sendDeviceInfo(Global._Token, deviceInfo);
			} else {
				throw e;
			}
		}
	}
}
