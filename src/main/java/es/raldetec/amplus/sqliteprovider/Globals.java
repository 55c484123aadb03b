package es.raldetec.amplus.sqliteprovider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Globals {
	
	/**
	 * Maps a type name to the SQLite column type used when creating tables. The match is exact and
	 * case-sensitive, so "string" falls through to TEXT like any unknown name. A null tipo throws
	 * NullPointerException.
	 */
	public static String NetToSqlite(String tipo) {
		String res;
		if (tipo.equals("STRING")) {
			res = "TEXT"; 
		} else if (tipo.equals("LONG")) {
			res = "BIGINT"; 
		} else if (tipo.equals("INTEGER")) {
			res = "INTEGER"; 
		} else if (tipo.equals("BOOLEAN")) {
			res = "BOOLEAN"; 
		} else if (tipo.equals("DATETIME")) {
			res = "DATETIME"; 
		} else if (tipo.equals("DOUBLE")) {
			res = "DOUBLE"; 
		} else {
			// Any unrecognised name is stored as TEXT, so a new type still gets a column.
			res = "TEXT";
		}
		
		return res;
	}
	
	/**
	 * Maps an SQLite column type to a .NET type name. Unknown names map to System.String, which
	 * matches the TEXT fallback in NetToSqlite. A null tipo throws NullPointerException.
	 */
	public static String SqliteToNet(String tipo) {
		String res;
		if (tipo.equals("TEXT")) {
			res = "System.String"; 
		} else if (tipo.equals("BIGINT")) {
			res = "System.Int64"; 
		} else if (tipo.equals("INTEGER")) {
			res = "System.Int32"; 
		} else if (tipo.equals("BOOLEAN")) {
			res = "System.Boolean"; 
		} else if (tipo.equals("DATETIME")) {
			res = "System.DateTime"; 
		} else if (tipo.equals("DOUBLE")) {
			res =  "System.Double";
		} else {
			res =  "System.String";
		}
		
		return res;
	}
	
	/***********************************************************************************************
	 * Obtenemos la fecha del sistema en el formato para SQLite
	 * 
	 * @return String con la fecha y hora del sistema en formato almacenable en sqlite
	 **********************************************************************************************/
	public static String getSQliteDateTime() {
		Calendar cal = Calendar.getInstance();
		String formato = "%s-%s-%s %s:%s:%s";
		// Obtenemos la fecha via de cada uno de los componentes de la misma
		String Ano = String.valueOf(cal.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so index 2 becomes "3" and then "03" after padding.
		String Mes = String.valueOf(cal.get(Calendar.MONTH) + 1);
		// Each field is padded to two digits so the text sorts and compares as a string in SQLite.
		// The year is never padded.
		if (Mes.length() == 1)
			Mes = "0" + Mes;
		String Dia = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		if (Dia.length() == 1)
			Dia = "0" + Dia;
		String Horas = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		String Minutos = String.valueOf(cal.get(Calendar.MINUTE));
		String Segundos = String.valueOf(cal.get(Calendar.SECOND));
		if (Horas.length() == 1)
			Horas = "0" + Horas;
		if (Minutos.length() == 1)
			Minutos = "0" + Minutos;
		if (Segundos.length() == 1)
			Segundos = "0" + Segundos;

		// Produces "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
		return String.format(formato, Ano, Mes, Dia, Horas, Minutos, Segundos);
	}
	
	public static String getNETDateTime() {
		Calendar dateNow = Calendar.getInstance();
		// The offset is read from the calendar's zone, daylight saving included, e.g. "+02:00".
		String format = "%s-%s-%sT%s:%s:%s%s";
		// Obtenemos la fecha via de cada uno de los componentes de la misma
		String Ano = String.valueOf(dateNow.get(Calendar.YEAR));
		String Mes = String.valueOf(dateNow.get(Calendar.MONTH) + 1);
		if (Mes.length() == 1)
			Mes = "0" + Mes;
		String Dia = String.valueOf(dateNow.get(Calendar.DAY_OF_MONTH));
		if (Dia.length() == 1)
			Dia = "0" + Dia;
		String Horas = String.valueOf(dateNow.get(Calendar.HOUR_OF_DAY));
		String Minutos = String.valueOf(dateNow.get(Calendar.MINUTE));
		String Segundos = String.valueOf(dateNow.get(Calendar.SECOND));
		if (Horas.length() == 1)
			Horas = "0" + Horas;
		if (Minutos.length() == 1)
			Minutos = "0" + Minutos;
		if (Segundos.length() == 1)
			Segundos = "0" + Segundos;
		int offset = (dateNow.get(Calendar.ZONE_OFFSET) + dateNow.get(Calendar.DST_OFFSET)) / 60000;
		String zone = String.format("%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);

		return String.format(format, Ano, Mes, Dia, Horas, Minutos, Segundos, zone);
	}
	
	public static String getNETDateTime(String fecha) {
		
		// The input must match "dd/MM/yyyy HH:mm:ss", hours 0-23. Any text that does not parse
		// goes to the fallback below.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		
		// This overload appends a fixed "+01:00", unlike the zone offset of the no-argument
		// version.
		String format = "%s-%s-%sT%s:%s:%s+01:00";
		try {
			Date date = sdf.parse(fecha);
			
			Calendar c = Calendar.getInstance();
			c.setTime(date);
						
			String Ano = String.valueOf(c.get(Calendar.YEAR));
			String Mes = String.valueOf(c.get(Calendar.MONTH) + 1);
			if (Mes.length() == 1)
				Mes = "0" + Mes;
			String Dia = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			if (Dia.length() == 1)
				Dia = "0" + Dia;
			
			String Horas = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
			String Minutos = String.valueOf(c.get(Calendar.MINUTE));
			String Segundos = String.valueOf(c.get(Calendar.SECOND));
			if (Horas.length() == 1)
				Horas = "0" + Horas;
			if (Minutos.length() == 1)
				Minutos = "0" + Minutos;
			if (Segundos.length() == 1)
				Segundos = "0" + Segundos;
			
			// Only a successful parse returns from here. Every ParseException reaches the fixed
			// fallback value.
			return String.format(format, Ano, Mes, Dia, Horas, Minutos, Segundos);
			
		} catch (ParseException e) {
			// The parse error is only printed and not rethrown. Callers must recognise the
			// 1900-01-01 value to tell that parsing failed.
			e.printStackTrace();
		}

		// Si se produce un error devolvemos 1900-01-01
		return String.format(format, "1900", "01", "01", "00", "00", "00");
	}
}
