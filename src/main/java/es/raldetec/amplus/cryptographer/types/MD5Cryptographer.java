/*
 * Hashes text with MD5 and renders the digest through ByteArrayToString; the key is ignored.
 */
package es.raldetec.amplus.cryptographer.types;

import es.raldetec.amplus.cryptographer.ICryptoProvider;
import es.raldetec.amplus.cryptographer.util.ByteArrayToString;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Cryptographer implements ICryptoProvider {
	
	public MD5Cryptographer() {}

	
	public void setKey(String key) {}

	@Override
	public String encrypt(String data) {
		String result = "";

		// getBytes uses the platform default charset, so non-ASCII text can hash differently
		// between platforms.
		byte[] buffer = data.getBytes();
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("MD5");
			md.update(buffer);
			result = ByteArrayToString.get(md.digest());
		} catch (NoSuchAlgorithmException e1) {
			// If MD5 is unavailable, the stack trace is printed and the empty initial result is
			// returned.
			e1.printStackTrace();
		}

		return result;
	}

	// A hash cannot be reversed
	@Override
	public String decrypt(String cipher) {
		return null;
	}
	
	
	
}
