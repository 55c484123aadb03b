package es.raldetec.amplus.cryptographer.util;

//clase que se encarga de cambiar un byte array a string para mostrarlo por pantalla
public class ByteArrayToString {
	public static String get(byte [] bytes)
	{
		String resultado = "";

		for (byte aux : bytes)
		{
			// Masking with 0xFF turns a negative byte into 0-255, so -1 becomes "ff" rather than
			// "ffffffff".
			int b = aux & 0xFF;

			// Pads single hex digits so each byte gives two characters, e.g. 10 gives "0a".
			if (Integer.toHexString(b).length() == 1) resultado += "0";

			resultado += Integer.toHexString(b);
		}

		return resultado;
	}
}
