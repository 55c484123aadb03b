package es.raldetec.amplus.communications;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Permite la seleccion del canal disponible 
 * utilizable para las comunicaciones con el servidor
 */
public class ChannelSelector {
	/**
	 * Dock has a value here but getChannel never produces it.
	 */
	public enum Channel{
		_3G,
		GPRS,
		WiFi,
		Dock,
		None
	}

	/**
	 * Devuelve el medio de comunicaciones que esta activo actualmente en el dispositivo
	 * y se usara para la transmision de datos.
	 * @param context contexto de la aplicacion.
	 * @return Identificador del medio de comunicaciones activo.
	 */
	public static Channel getChannel(Context context) {
				
		ConnectivityManager connMgr = 
        	(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = connMgr.getActiveNetworkInfo(); 
		Channel channel = Channel.None;
		// No active network leaves the result as None instead of failing.
		if(netinfo!=null) 
		{
			switch (netinfo.getType())
			{
			case ConnectivityManager.TYPE_WIFI:
				// Every Wi-Fi connection reports WiFi, so Dock is never returned here.
				channel =  Channel.WiFi; // No se hace distincion dock o no.
				break;
			case ConnectivityManager.TYPE_MOBILE:
				// Mobile subtypes 1 and 2 count as GPRS; subtype 0 (unknown) matches neither range
				// and stays None.
				if(netinfo.getSubtype()>0 && netinfo.getSubtype()<3) // 2G de baja velocidad (byte a byte)
					channel =  Channel.GPRS;
				// Subtypes 3 and higher (3G, LTE and later) map to _3G.
				if(netinfo.getSubtype()>2) // 2G de velocidad media (paquetes) y 3G
					channel  =  Channel._3G;
				break;
			default:
				break;
			}
		}
		return channel;
	}
}
