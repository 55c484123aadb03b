/*
 * Keeps the latest GPS fix and whether GPS is enabled, fed by callbacks on a background thread
 * that start creates and stop ends. That thread prepares a Looper, then registers this object for
 * GPS updates without naming a Looper, so every callback is delivered on it while any thread reads
 * the volatile results. start sets mListenerThread, so it must run before stop.
 */
package es.raldetec.amplus.core.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class GpsListener implements LocationListener {

	Thread mListenerThread;
	Looper mLooper;
	LocationManager mLocMgr;
	/**
	 * Null until the first fix arrives.
	 */
	volatile Location  mLocation;
	
	long							mMinTime = 10000;	// Minimum time interval between location updates
	float							mMinDistance = 10;	// Minimum distance between location updates
	/**
	 * Changes only when the manager reports enable or disable, so it reads false until such a
	 * report arrives.
	 */
	volatile boolean				mIsProviderEnabled = false;
	
	public GpsListener(Context ctx, long minTimeMs, float minDistanceM) {
		
		mLocMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		mMinTime = minTimeMs;
		mMinDistance = minDistanceM;
		
	}
	
	public void start() {
		
		mListenerThread = new Thread() {

			public void run() {
				
				Looper.prepare();
				mLooper = Looper.myLooper();
				mLocMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinTime, mMinDistance, GpsListener.this);
				Looper.loop();		
			
			}
			
		};
		
		mListenerThread.start();
	
	}
	
	public void stop() {
		
		mListenerThread.interrupt();
		// mLooper stays null until the thread has prepared its Looper, so an early stop skips
		// quit.
		if (mLooper != null)
			mLooper.quit();
		mLocMgr.removeUpdates(this);
		
	}
	
	public Location getLocation() {
		return mLocation;
	}
	
	public boolean isProviderEnabled() {
		return mIsProviderEnabled;
	}


	@Override
	public void onLocationChanged(Location location) {

		mLocation = location;

	}

	@Override
	public void onProviderDisabled(String provider) {

		mIsProviderEnabled = false;
		
	}

	@Override
	public void onProviderEnabled(String provider) {

		mIsProviderEnabled = true;
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
}
