package es.raldetec.amplus.cryptographer.types;

import es.raldetec.amplus.cryptographer.ICryptoProvider;
import es.raldetec.amplus.utils.Base64Coder;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with a 128-bit key. The text out is one line of base64 holding a random IV
 * (16 bytes, the cipher's block) followed by the encrypted UTF-8 bytes.
 */
public class AESCryptographer implements ICryptoProvider {

	final String mAlgorithm;
	final int mIvLength;

	/**
	 * This stays null until setKey succeeds. Until then cipher.init throws, and encrypt and
	 * decrypt give "".
	 */
	SecretKeySpec mKey;

	public AESCryptographer() {
		// The AES block is 16 bytes, which is the IV length CBC needs.
		this("AES", 16);
	}

	/**
	 * The same scheme with another block cipher and its block size.
	 */
	protected AESCryptographer(String algorithm, int ivLength) {
		mAlgorithm = algorithm;
		mIvLength = ivLength;
	}

	/**
	 * The key is the first 16 bytes of the SHA-256 digest of the key text, so the same text always
	 * gives the same key; a null key is taken as "".
	 */
	public void setKey(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest((key == null ? "" : key).getBytes("UTF-8"));
			mKey = new SecretKeySpec(Arrays.copyOf(digest, 16), mAlgorithm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives "" when the data cannot be encrypted.
	 */
	@Override
	public String encrypt(String data) {
		String result = "";

		try {
			byte[] iv = new byte[mIvLength];
			// A fresh IV on every call means the same text encrypts differently each time. decrypt
			// reads the IV back from the first bytes.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(mAlgorithm + "/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			// Null data throws here and gives "".
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));

			// For example, 5 bytes of text pad to one 16-byte block, so out is 32 bytes, or 44
			// base64 characters.
			byte[] out = new byte[mIvLength + encrypted.length];
			System.arraycopy(iv, 0, out, 0, mIvLength);
			System.arraycopy(encrypted, 0, out, mIvLength, encrypted.length);
			result = new String(Base64Coder.encode(out));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Gives "" when the text is not something encrypt made with the same key.
	 */
	@Override
	public String decrypt(String cipherText) {
		String result = "";

		try {
			byte[] in = Base64Coder.decode(cipherText);
			Cipher cipher = Cipher.getInstance(mAlgorithm + "/CBC/PKCS5Padding");
			// Input shorter than mIvLength bytes throws here and gives "".
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, mIvLength));
			result = new String(cipher.doFinal(in, mIvLength, in.length - mIvLength), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
