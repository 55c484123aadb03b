package es.raldetec.amplus.cryptographer;

public interface ICryptoProvider {
	String encrypt(String s);
	String decrypt(String s);
	void setKey(String s);
}
