package es.raldetec.amplus.data.configuration;

/**
 * One text of a language.xml: the key the code asks for and the text shown.
 */
public class LanguageParam {

	String mKey;
	String mValue;

	/**
	 * The fields are filled through the setters. Both stay null until then.
	 */
	public LanguageParam() {
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}
}
