package es.raldetec.amplus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts between the local "dd/MM/yyyy HH:mm:ss" text and the "yyyy-MM-dd'T'HH:mm:ss" text with
 * a UTC offset, using the default time zone.
 */
public class DateTime {
	public static final String AMPLUS_DATEFORMAT = "dd/MM/yyyy HH:mm:ss";
	public static final String NET_DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public DateTime() {
	}
	/**
	 * Parsea un formato de Fecha que proviene de NET, y genera un string en el formato AMPLUS_DATEFORMAT
	 * @param netDateTime
	 * @return
	 */
	public static String getAMPlusDateTime( String netDateTime ) {
		// On a parse failure the epoch text is returned instead of null, so callers cannot tell a
		// bad input from a real 1970 date.
		String strDate = "01/01/1970 00:00:00";
		SimpleDateFormat dateFormat = new SimpleDateFormat (NET_DATEFORMAT);
		try {
			Date d = dateFormat.parse( netDateTime );
			SimpleDateFormat dateFormat1 = new SimpleDateFormat ( AMPLUS_DATEFORMAT );
			strDate = dateFormat1.format( d );
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strDate;
	}
	/**
	 * Parsea una fecha, y genera un string en el formato AMPLUS_DATEFORMAT
	 * @param date
	 * @return
	 */
	public static String getAMPlusDateTime( Date date ) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat ( AMPLUS_DATEFORMAT  );
		String strDate = dateFormat1.format( date );
		return strDate;
	}
	/**
	 * Obtiene la fecha actual en el formato AMPLUS_DATEFORMAT
	 * @return
	 */
	public static String getAMPlusDateTime() {
		Calendar current = Calendar.getInstance();
		return getAMPlusDateTime( current.getTime() );
	}

	/**
	 * Permite convertir el formato de una fecha en otro diferente
	 * @param dateTime String
	 * @param formatFrom String
	 * @param formatTo String
	 * @return
	 */
	public static String convertDateTime( String dateTime, String formatFrom, String formatTo ) {
		// Unlike the fixed-format converters, a parse failure here gives an empty string.
		String strDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat (formatFrom);
		try {
			Date d = dateFormat.parse( dateTime );
			SimpleDateFormat dateFormat1 = new SimpleDateFormat ( formatTo );
			strDate = dateFormat1.format( d );
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strDate;
	}
	/**
	 * Parsea un formato de Fecha que proviene de AMPLUS, y genera un string en el formato NET_DATEFORMAT
	 * @param dateTime
	 * @return
	 */
	public static String getNETDateTime( String dateTime ) {
		// Fallback returned when the input does not parse.
		String netDateTime = "1970-01-01T00:00:00+00:00";
		SimpleDateFormat dateFormat = new SimpleDateFormat (AMPLUS_DATEFORMAT);
		try {
			Date d = dateFormat.parse( dateTime );
			SimpleDateFormat dateFormat1 = new SimpleDateFormat ( "Z" );
			// The "Z" pattern gives an offset such as "+0100"; putting ':' at index 3 makes
			// "+01:00", e.g. "2012-03-05T10:20:30+01:00".
			StringBuilder timeZone = new StringBuilder( dateFormat1.format( d ) );
			timeZone = timeZone.insert( 3, ':');
			SimpleDateFormat dateFormat2 = new SimpleDateFormat( DateTime.NET_DATEFORMAT );
			netDateTime = dateFormat2.format( d ) + timeZone.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return netDateTime;
	}

	/**
	 * Parsea un formato de Fecha actual, y genera un string en el formato NET_DATEFORMAT
	 * @return
	 */
	public static String getNETDateTime( ) {
		Calendar current = Calendar.getInstance();
		return getNETDateTime( current.getTime() );
	}

	/**
	 * Parsea una fecha, y genera un string en el formato NET_DATEFORMAT
	 * @param date
	 * @return
	 */
	public static String getNETDateTime( Date date ) {
		// Going through the local text drops milliseconds before the offset is added.
		SimpleDateFormat dateFormat1 = new SimpleDateFormat ( AMPLUS_DATEFORMAT  );
		String strDate = dateFormat1.format( date );
		return getNETDateTime( strDate );
	}

	/**
	 * Compara dos fechas y valida si la primera es anterior a la segunda
	 * @param amplusDate1 String
	 * @param amplusDate2 String
	 * @return boolean
	 */
	public static boolean isDateBefore( String amplusDate1, String amplusDate2 ) {
		// An unparseable date on either side makes the result false, the same as "not before".
		boolean before;
		SimpleDateFormat dateFormat = new SimpleDateFormat( DateTime.AMPLUS_DATEFORMAT);
		try {
			Date date1 = dateFormat.parse(amplusDate1);
			Date date2 = dateFormat.parse(amplusDate2);
			//Compara si la data1 es antes que la data2
			before = date1.before(date2);
		} catch (ParseException e) {
			e.printStackTrace();
			before = false;
		}
		return before;
	}

	/**
	 * Compara dos fechas y valida si la primera es posterior a la segunda
	 * @param amplusDate1 String
	 * @param amplusDate2 String
	 * @return boolean
	 */
	public static boolean isDateAfter( String amplusDate1, String amplusDate2 ) {
		// An unparseable date on either side makes the result false, the same as "not after".
		boolean after;
		SimpleDateFormat dateFormat = new SimpleDateFormat( DateTime.AMPLUS_DATEFORMAT);
		try {
			Date date1 = dateFormat.parse(amplusDate1);
			Date date2 = dateFormat.parse(amplusDate2);
			//Compara si la data1 es después que la data2
			after = date1.after(date2);
		} catch (ParseException e) {
			e.printStackTrace();
			after = false;
		}
		return after;
	}
	
	/**
	 * Obtiene la fecha actual
	 * @return Date
	 */
	public static Date getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}
}
