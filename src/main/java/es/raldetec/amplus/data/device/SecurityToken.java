package es.raldetec.amplus.data.device;

/**
 * Session token sent to the web services; they refresh it in place when the server issues a new
 * one.
 */
public class SecurityToken {

	String mToken;

	public SecurityToken(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}

	/**
	 * This changes the object in place, so every holder of it sees the new token.
	 */
	public void setToken(String token) {
		mToken = token;
	}
}
