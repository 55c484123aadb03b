package es.raldetec.amplus.cryptographer.types;

/**
 * Blowfish in CBC mode with a 128-bit key, in the same scheme as AESCryptographer: one line of
 * base64 holding a random 8-byte IV followed by the encrypted UTF-8 bytes.
 */
public class BlowfishCryptographer extends AESCryptographer {

	public BlowfishCryptographer() {
		// Blowfish's block is 8 bytes. The key from setKey is still 16 bytes.
		super("Blowfish", 8);
	}
}
