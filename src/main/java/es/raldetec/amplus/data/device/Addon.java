package es.raldetec.amplus.data.device;

/**
 * An outside application the app relies on, as listed in Data/addons.xml: its name, the message
 * shown when it is missing and the url to get it from.
 */
public class Addon {

	String mName;
	String mMessage;
	String mUrl;

	/**
	 * This is filled through the setters. Each field stays null until its setter runs.
	 */
	public Addon() {
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
