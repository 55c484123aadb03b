package com.nd.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.phonegap.DroidGap;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.activities.SplashActivity;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.threads.ResourcesThread;
import es.raldetec.amplus.core.threads.SendDeviceInfoThread;
import es.raldetec.amplus.core.threads.SynchroThread;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.server.SoapServer;

/**
 * Plays the host's part for the tests and the README start: the device id, the granted
 * permissions, and starting each activity the app asks for, as Android would.
 */
public final class AppHost {

	public static final String DEVICE_ID = "356938035643809";

	private AppHost() {
	}

	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions are granted ahead of time so the app's permission checks pass without a
		// dialog.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// This is set on the shadow, so getDeviceId answers DEVICE_ID.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
	}

	/** Starts MainActivity and the activity it hands on to; returns the splash screen. */
	public static ActivityController<SplashActivity> startToSplash() throws InterruptedException {
		prepareDevice();
		// A new process: Robolectric keeps the app's statics and threads between tests, Android
		// does not. The sending and resource threads of the previous start end before it.
		SendDeviceInfoThread.stop();
		SynchroManager.stop();
		// stop only interrupts. Joining waits until those threads have ended, so none of them
		// writes into the next start's globals.
		joinThreadsOf(SendDeviceInfoThread.class, SynchroThread.class, ResourcesThread.class);
		// Clearing these makes the next start build them again, as a new process would.
		ReflectionHelpers.setStaticField(Global.class, "DBMGR", null);
		Global._Entities = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity only hands on. The splash is built from the intent it started.
		Intent splash = nextStartedActivity();
		return Robolectric.buildActivity(SplashActivity.class, splash).setup();
	}

	/** Waits for every other thread that runs code of these classes or of their inner classes. */
	static void joinThreadsOf(Class<?>... classes) throws InterruptedException {
		// Only threads alive now are seen. One started after this call is not waited for.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				for (Class<?> c : classes) {
					// The current thread is skipped because joining itself would never return.
					// Further joins on a thread that has already ended return at once.
					if (frame.getClassName().startsWith(c.getName()) && thread.getKey() != Thread.currentThread()) {
						thread.getKey().join();
					}
				}
			}
		}
	}

	/** Starts the app up to the screen AmplusActivity shows, letting the splash's init finish. */
	public static AmplusActivity start() throws InterruptedException {
		SplashActivity splash = startToSplash().get();
		// The field is read by name. Joining it ensures the init work and the start it makes have
		// finished before the next intent is read.
		Thread init = ReflectionHelpers.getField(splash, "mInitAppThread");
		init.join();
		Intent main = nextStartedActivity();
		AmplusActivity activity = Robolectric.buildActivity(AmplusActivity.class, main).setup().get();
		// This runs the queued main-looper tasks so the page load is done on return.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The activity the app started last, from any context. */
	public static Intent nextStartedActivity() {
		// Idling first records starts that were posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Each call takes the next intent off the list, so two calls give two different intents,
		// or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The page the web view shows now. */
	public static String shownPage(DroidGap activity) {
		return shadowOf(activity.appView).getLastLoadedUrl();
	}

	/**
	 * Calls a plugin as the page does, through the PhoneGap bridge, and waits for its answer;
	 * returns the javascript: callback the page receives.
	 */
	public static String exec(DroidGap activity, String service, String action, String args)
			throws InterruptedException {
		return answer(activity, send(activity, service, action, args));
	}

	/** Calls a plugin as the page does without waiting; returns the plugin's worker thread. */
	public static Thread send(DroidGap activity, String service, String action, String args) {
		DroidGap.Bridge bridge = (DroidGap.Bridge) shadowOf(activity.appView)
				.getJavascriptInterface("PhoneGapBridge");
		// "cb" is the callback id that ok checks for.
		bridge.exec(service, action, args, "cb");
		// This is read right after exec. The next call replaces it.
		return activity.lastWorker;
	}

	/** Runs the UI thread until the worker has answered; returns the page's callback. */
	public static String answer(DroidGap activity, Thread worker) throws InterruptedException {
		// The worker may post to the UI thread and wait on it. Running the looper between short
		// joins keeps a plain join from hanging.
		while (worker.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			worker.join(50);
		}
		// A last idle runs what the worker posted just before it ended.
		shadowOf(Looper.getMainLooper()).idle();
		return shownPage(activity);
	}

	/** Starts the server stand-in on a free port of this machine and points the app's setting at it. */
	public static SoapServer startServer() throws Exception {
		// Port 0 asks for a free port. getPort gives the one chosen.
		SoapServer server = SoapServer.start(0, new File("stubs/server-data"));
		String url = "http://127.0.0.1:" + server.getPort() + "/wsURLs.svc";
		Global._Config.setURLSevices(url);
		Global.changeServiceUrl(url);
		return server;
	}

	/** The JSON args the login page sends to PGLoginPlugin checkLogin. */
	public static String loginArgs(String user, String password, String client) throws Exception {
		JSONArray text = new JSONArray()
				.put(new JSONObject().put("id", "txUser").put("data", user))
				.put(new JSONObject().put("id", "txPass").put("data", password))
				.put(new JSONObject().put("id", "txClient").put("data", client));
		JSONObject screen = new JSONObject().put("screen", new JSONObject().put("id", "login").put("text", text));
		// The args are a JSON array holding the screen as a string, not as an object.
		return new JSONArray().put(screen.toString()).toString();
	}

	/** Logs in from the login page; returns the page's callback. */
	public static String login(DroidGap activity, String user, String password, String client) throws Exception {
		return exec(activity, "PGLoginPlugin", "checkLogin", loginArgs(user, password, client));
	}

	/**
	 * Logs in as ana (client demo) on the server stand-in, downloads her applications and opens
	 * "inspecciones" (id 1); returns LoadLatestVersionApp's callback, with its main screen's URL.
	 */
	public static String openApplication(DroidGap activity) throws Exception {
		ok(login(activity, "ana", "ana123", "demo"));
		ok(exec(activity, "PGApplicationsPlugin", "GetApplications_", "[]"));
		return ok(exec(activity, "PGApplicationsPlugin", "LoadLatestVersionApp", "[1]"));
	}

	private static String ok(String callback) {
		// Status 1 counts as success. Anything else stops the test with the callback as the
		// message.
		if (!callback.startsWith("javascript:PhoneGap.callback(\"cb\",1,")) {
			throw new IllegalStateException(callback);
		}
		return callback;
	}
}
