/*
 * Keeps the latest network-provider fix and whether that provider is enabled, fed by callbacks on
 * a background thread that start creates and stop ends. The thread prepares a Looper, registers
 * this object for network updates and loops, so callbacks write volatile fields that other threads
 * read. Exceptions in the thread body or in stop are printed and swallowed, so a failed
 * registration leaves getLocation returning null with no error reported.
 */
package es.raldetec.amplus.core.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class NetworkListener implements LocationListener {

	Thread mListenerThread;
	Looper mLooper;
	LocationManager mLocMgr;
	volatile Location  mLocation;
	
	long							mMinTime = 10000;	// Minimum time interval between location updates
	float							mMinDistance = 10;	// Minimum distance between location updates
	volatile boolean				mIsProviderEnabled = false;
	
	public NetworkListener(Context ctx, long minTimeMs, float minDistanceM) {
		
		mLocMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		mMinTime = minTimeMs;
		mMinDistance = minDistanceM;
		
	}
	
	public void start() {
		
		mListenerThread = new Thread() {

			public void run() {
				
				try {
					Looper.prepare();
					mLooper = Looper.myLooper();
					// With no Looper argument, callbacks are delivered on this thread's Looper,
					// which is why prepare comes first; loop blocks until stop calls quit.
					mLocMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mMinTime, mMinDistance, NetworkListener.this);
					Looper.loop();		
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			
		};
		
		mListenerThread.start();
	
	}
	
	public void stop() {
		
		try {
			mListenerThread.interrupt();
			// Null if the thread has not yet prepared its Looper; stop before start throws on
			// mListenerThread and lands in the catch.
			if (mLooper != null)
				mLooper.quit();
			mLocMgr.removeUpdates(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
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
