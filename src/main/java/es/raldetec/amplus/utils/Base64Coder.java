package es.raldetec.amplus.utils;

import android.util.Base64;

/**
 * Base64 on one line, with no line breaks, as the services and the blobs use it.
 */
public class Base64Coder {

	public static char[] encode( byte[] in ) {
		// NO_WRAP leaves out the line breaks DEFAULT adds every 76 characters.
		return Base64.encodeToString( in, Base64.NO_WRAP ).toCharArray();
	}

	/**
	 * Throws IllegalArgumentException when the text is not base64.
	 */
	public static byte[] decode( String s ) {
		// DEFAULT reads both wrapped and unwrapped text.
		return Base64.decode( s, Base64.DEFAULT );
	}
}
