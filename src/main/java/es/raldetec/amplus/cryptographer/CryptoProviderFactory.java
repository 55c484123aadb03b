/*
 * Maps an EncryptType to a new provider instance, so each call gets its own object and key state.
 */
package es.raldetec.amplus.cryptographer;

import es.raldetec.amplus.cryptographer.Cryptographer.EncryptType;
import es.raldetec.amplus.cryptographer.types.AESCryptographer;
import es.raldetec.amplus.cryptographer.types.BlowfishCryptographer;
import es.raldetec.amplus.cryptographer.types.MD5Cryptographer;
import es.raldetec.amplus.cryptographer.types.SHA1Cryptographer;

public class CryptoProviderFactory {

	public static ICryptoProvider getCryptographer(EncryptType type)
	{
		if(type == EncryptType.Blowfish)
			return new BlowfishCryptographer();
		else if(type == EncryptType.AES)
			return new AESCryptographer();
		else if(type == EncryptType.MD5)
			return new MD5Cryptographer();
		else if(type == EncryptType.SHA1)
			return new SHA1Cryptographer();
			
		// Reached only for a null type, since each of the four enum constants is matched above.
		return null;
	}
}
