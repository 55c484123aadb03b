package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.Serializer;

/**
 * One name/value pair of a list row, e.g. "label" and "App".
 */
public class HTMLListFieldItemField {

	String mName;
	String mValue;

	public HTMLListFieldItemField( String name, String value ) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	/**
	 * Writes one property named after the field under the node that is current, which for a list
	 * row is its "fields" property.
	 */
	public void serialize(Serializer serializer, boolean inListElement) {
		// initData and endData both get the list case, so the node opened here is closed the same
		// way.
		serializer.initData( inListElement ? "data" : "" );
		serializer.addProperty(mName, mValue);
		serializer.endData(inListElement);
	}
}
