package es.raldetec.amplus.utils;

/**
 * Character codes as hex text and back, e.g. "$" and "24".
 */
public class StringToHex {

	/**
	 * Each character gives its code in hex, with no padding: "$" gives "24".
	 */
	public static String convertStringToHex( String str ) {
		StringBuilder hex = new StringBuilder();
		for ( char c : str.toCharArray() )
			hex.append( Integer.toHexString( c ) );
		return hex.toString();
	}

	/**
	 * Reads two hex digits per character: "24" gives "$".
	 */
	public static String convertHexToString( String hex ) {
		StringBuilder str = new StringBuilder();
		// Stopping at length - 1 skips a lone last digit, so "241" gives "$".
		for ( int i = 0; i < hex.length() - 1; i += 2 )
			str.append( (char) Integer.parseInt( hex.substring( i, i + 2 ), 16 ) );
		return str.toString();
	}
}
