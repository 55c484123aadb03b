/*
 * Reports whether the device's active network is connected, asking the Android connectivity
 * service anew on every call.
 */
package es.raldetec.amplus.communications;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

	public static boolean isNetworkAvailable(Context context){
		
		ConnectivityManager connMgr = 
        	(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = connMgr.getActiveNetworkInfo(); 
		// With no active network, this answers false rather than calling isConnected.
		return netinfo!=null ? netinfo.isConnected() : false;
	}
}
