/*
 * Stand-in for PhoneGap 1.x's com.phonegap.api.PhonegapActivity: this project's own small
 * replacement, with only the members the app's plugins use. com.phonegap.DroidGap implements it.
 */
package com.phonegap.api;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity a plugin sees as its ctx.
 */
public abstract class PhonegapActivity extends Activity {

	/**
	 * Starts an activity whose result is handed to the plugin's onActivityResult.
	 */
	public abstract void startActivityForResult(Plugin plugin, Intent intent, int requestCode);

	/**
	 * Shows the page at url in the web view; may be called from any thread.
	 */
	public abstract void loadUrl(String url);
}
