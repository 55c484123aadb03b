/*
 * Stand-in for PhoneGap 1.x's com.phonegap.DroidGap, the activity holding the web container:
 * this project's own small replacement, with only the members the app uses.
 *
 * init() creates the WebView appView inside a LinearLayout root, shows the root and creates the
 * plugins of res/xml/plugins.xml (<plugins><plugin name="Service" value="full.class.Name"/>...),
 * each with its no-argument constructor, ctx = this and webView = appView.
 *
 * The page gets one JavaScript interface, named "PhoneGapBridge" (an instance of
 * DroidGap.Bridge), with exec(service, action, argsJson, callbackId). exec starts a new worker
 * Thread, kept in the field lastWorker, that runs the plugin's execute(action, new
 * JSONArray(argsJson), callbackId) and then loads, on the UI thread,
 *     javascript:PhoneGap.callback("<callbackId>",<status>,<message>)
 * where <callbackId> is JSON-quoted, <status> is PluginResult.getStatus() (NO_RESULT 0, OK 1,
 * INVALID_ACTION 2, ERROR 3) and <message> is PluginResult.getMessage() (a JavaScript literal);
 * every '%' of that text is written as %25, as the WebView percent-decodes javascript: URLs.
 * An exception (unknown service, bad JSON, a failing plugin) answers ERROR with its text.
 *
 * A Robolectric test drives it so:
 *     DroidGap.Bridge bridge = (DroidGap.Bridge) Shadows.shadowOf(activity.appView)
 *             .getJavascriptInterface("PhoneGapBridge");
 *     bridge.exec("PGLoginPlugin", "checkLogin", "[\"...\"]", "cb1");
 *     while (activity.lastWorker.isAlive()) {
 *         Shadows.shadowOf(Looper.getMainLooper()).idle();   // runs what the plugin posts
 *         activity.lastWorker.join(50);
 *     }
 *     Shadows.shadowOf(Looper.getMainLooper()).idle();       // runs the callback's loadUrl
 *     String url = Shadows.shadowOf(activity.appView).getLastLoadedUrl();
 * (A plain join() is enough when the plugin never waits on the UI thread, e.g. for a dialog.)
 */
package com.phonegap;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class DroidGap extends PhonegapActivity {

	public WebView appView;

	/** Whether the page has bound the back key; kept for the app's plugins, nothing reads it here. */
	public boolean bound = false;

	/** The worker thread of the latest exec call, for tests to wait on. */
	public volatile Thread lastWorker;

	private final HashMap<String, Plugin> mPlugins = new HashMap<String, Plugin>();
	private Plugin mActivityResultPlugin;

	public void init() {
		LinearLayout root = new LinearLayout(this);
		appView = new WebView(this);
		appView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		appView.getSettings().setJavaScriptEnabled(true);
		appView.getSettings().setAllowFileAccess(true);
		appView.addJavascriptInterface(new Bridge(), "PhoneGapBridge");
		root.addView(appView);
		setContentView(root);
		loadPlugins();
	}

	private void loadPlugins() {
		int id = getResources().getIdentifier("plugins", "xml", getPackageName());
		XmlResourceParser xml = getResources().getXml(id);
		try {
			for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
				if (type == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
					// Every listed plugin is created here, at init; PhoneGap instead creates a
					// plugin at its first call.
					Plugin plugin = (Plugin) Class.forName(xml.getAttributeValue(null, "value"))
							.getDeclaredConstructor().newInstance();
					plugin.ctx = this;
					plugin.webView = appView;
					mPlugins.put(xml.getAttributeValue(null, "name"), plugin);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("res/xml/plugins.xml: " + e, e);
		} finally {
			xml.close();
		}
	}

	@Override
	public void loadUrl(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				appView.loadUrl(url);
			}
		});
	}

	public void clearCache() {
		appView.clearCache(true);
	}

	@Override
	public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
		mActivityResultPlugin = plugin;
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Hands the result to the plugin that started the activity, if one did; the plugin is
	 * forgotten first, so it may start another activity from its onActivityResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Plugin plugin = mActivityResultPlugin;
		mActivityResultPlugin = null;
		if (plugin != null) {
			plugin.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * The page's JavaScript interface "PhoneGapBridge".
	 */
	public class Bridge {

		@JavascriptInterface
		public void exec(final String service, final String action, final String args, final String callbackId) {
			// Every call gets a new thread here. PhoneGap's PluginManager runs an action directly
			// when the plugin's isSynch says so, and this Plugin has no isSynch.
			Thread worker = new Thread(new Runnable() {
				public void run() {
					PluginResult result;
					try {
						// An unknown service fails on the null plugin and answers ERROR, where
						// PhoneGap answers CLASS_NOT_FOUND_EXCEPTION.
						result = mPlugins.get(service).execute(action, new JSONArray(args), callbackId);
					} catch (Exception e) {
						e.printStackTrace();
						result = new PluginResult(PluginResult.Status.ERROR, e.toString());
					}
					String js = "PhoneGap.callback(" + JSONObject.quote(callbackId) + ","
							+ result.getStatus() + "," + result.getMessage() + ")";
					loadUrl("javascript:" + js.replace("%", "%25"));
				}
			});
			lastWorker = worker;
			worker.start();
		}
	}
}
