/*
 * Contract every algorithm implements; Cryptographer calls setKey before encrypt or decrypt.
 */
package es.raldetec.amplus.cryptographer;

public interface ICryptoProvider {
	String encrypt(String data);
	String decrypt(String cipherText);
	void setKey(String key);
}
