/*
 * Request codes for activity results; AmplusActivity finishes on a successful EXIT result.
 */
package es.raldetec.amplus.core.activities;

public class RequestCodes {
	public static final int EXIT 			= 1;
	public static final int CAPTURE_IMAGE 	= 2;
	public static final int CALL_CAMSCANNER = 3;
	public static final int CALL_PAINTER	= 4;  	
}
