/*
 * Hosts the app's PhoneGap web view. onCreate loads the login page from Global into the inherited
 * appView, then moves the view's parent into the splash frame of the main layout so the page draws
 * over it. While the activity lives, a battery broadcast receiver keeps Global.BatteryLevel
 * current. onDestroy stops the synchronization and device-info threads, clears the globals and
 * ends the process.
 */
package es.raldetec.amplus.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.phonegap.DroidGap;

import es.raldetec.amplus.core.R;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.threads.SendDeviceInfoThread;
import es.raldetec.amplus.managers.EntityManager;

public class AmplusActivity extends DroidGap 
{
	Resources 		mRes;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Log.e("AmplusActivity","Create");
        
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
    	// Stored globally so code outside this class can reach the activity as its context.
    	Global._Context = this;

        mRes = getResources();        
        super.init();
        // Cleared before loadUrl so the login page is fetched fresh rather than from the web
        // view's cache.
        super.clearCache();
		super.loadUrl(Global.getLoginUrl());
        setWebViewSettings(appView);
    	// The main layout replaces the content set up by init; the web view's parent is then
    	// placed inside its splash frame.
    	setContentView(R.layout.main);

		final FrameLayout webViewPlaceholder = (FrameLayout) findViewById(R.id.splashLayout);
		final View webViewParent = (View) appView.getParent();
		// Alpha 0 makes this colour fully transparent, so with the transparent web view the splash
		// layout shows through wherever the page draws nothing.
		webViewParent.setBackgroundColor(Color.argb(0, 0, 51, 153));
		webViewPlaceholder.addView(webViewParent,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		appView.setBackgroundColor(Color.TRANSPARENT);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right away as well as later changes.
		registerReceiver(mBatteryLevelInfo, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

	@Override
	public void onDestroy(){
		Global._Running = false;
		SynchroManager.stop();
		SendDeviceInfoThread.stop();
		Global.deleteGlobals();
		super.onDestroy();
		System.exit(0);
		Log.e("am+","Fin de aplicación");
	}
	
    private BroadcastReceiver mBatteryLevelInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_LEVEL is the raw level on the EXTRA_SCALE scale, not necessarily a percentage;
            // 0 is stored when the extra is absent.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            Global.BatteryLevel = level;
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for RequestCodes.EXIT closes this activity; every result,
        // including that one, is still passed to the superclass.
        if (resultCode == RESULT_OK && requestCode == RequestCodes.EXIT) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e("AmplusActivity","RestoreInstanceState");
    	// A restore after the system recreated the activity ends it instead of rebuilding the
    	// page.
    	finish();
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    private void reinit() {
    	EntityManager dbMgr;
    	dbMgr = Global.getEntityManager();
    	dbMgr.initDB();
    	Global.loadConfig(this);
		Global.loadLanguages();
    }
    
    private void setWebViewSettings(WebView webView) {
        WebSettings webSettings = appView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
    }

}
