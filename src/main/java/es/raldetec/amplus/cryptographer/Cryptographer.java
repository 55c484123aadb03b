/*
 * Lets callers choose an algorithm per call: each encrypt or decrypt builds a fresh provider from
 * the factory, sets its key, then delegates.
 */
package es.raldetec.amplus.cryptographer;

public class Cryptographer { 

	public enum EncryptType
	{
		Blowfish,AES,MD5,SHA1
	}
	
	
	public String encrypt(EncryptType type,String data, String key)
	{
		ICryptoProvider prov = CryptoProviderFactory.getCryptographer(type);
		prov.setKey(key);
		return prov.encrypt(data);
	}
	
	public String decrypt(EncryptType type,String data, String key)
	{
		ICryptoProvider prov = CryptoProviderFactory.getCryptographer(type);
		prov.setKey(key);
		return prov.decrypt(data);
	}
	
}
