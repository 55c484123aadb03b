package es.raldetec.amplus.data.Serializer;

/**
 * One XML attribute of a SerializedNode, written as key="value".
 */
public class SerializerAttribute {

	String mKey;
	String mValue;

	/**
	 * Key and value are kept as given, null included.
	 */
	public SerializerAttribute(String key, String value) {
		mKey = key;
		mValue = value;
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}
}
