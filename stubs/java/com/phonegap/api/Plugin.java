/*
 * Stand-in for PhoneGap 1.x's com.phonegap.api.Plugin: this project's own small replacement,
 * with only the members the app's plugins use.
 */
package com.phonegap.api;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;

/**
 * A service the page calls through PhoneGap.exec. DroidGap creates each plugin listed in
 * res/xml/plugins.xml with its no-argument constructor and then sets ctx and webView.
 */
public abstract class Plugin {

	public PhonegapActivity ctx;
	public WebView webView;

	/**
	 * Runs one action for the page, on a worker thread of DroidGap.
	 *
	 * @param action		The action the page asked for.
	 * @param args			The arguments the page passed.
	 * @param callbackId	The page's callback id.
	 * @return				The status and message handed back to the page.
	 */
	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	/**
	 * Gets the result of an activity started with ctx.startActivityForResult(this, intent, code).
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
