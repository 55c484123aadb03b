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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
	}

	/** Starts MainActivity and the activity it hands on to; returns the splash screen. */
	public static ActivityController<SplashActivity> startToSplash() {
		prepareDevice();
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent splash = nextStartedActivity();
		return Robolectric.buildActivity(SplashActivity.class, splash).setup();
	}

	/** Starts the app up to the screen AmplusActivity shows, letting the splash's init finish. */
	public static AmplusActivity start() throws InterruptedException {
		SplashActivity splash = startToSplash().get();
		Thread init = ReflectionHelpers.getField(splash, "mInitAppThread");
		init.join();
		Intent main = nextStartedActivity();
		AmplusActivity activity = Robolectric.buildActivity(AmplusActivity.class, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The activity the app started last, from any context. */
	public static Intent nextStartedActivity() {
		shadowOf(Looper.getMainLooper()).idle();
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
		bridge.exec(service, action, args, "cb");
		return activity.lastWorker;
	}

	/** Runs the UI thread until the worker has answered; returns the page's callback. */
	public static String answer(DroidGap activity, Thread worker) throws InterruptedException {
		while (worker.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			worker.join(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shownPage(activity);
	}
}
