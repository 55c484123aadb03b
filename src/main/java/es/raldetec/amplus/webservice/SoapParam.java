package es.raldetec.amplus.webservice;

import es.raldetec.amplus.data.Serializer.Serializable;

/**
 * A SOAP header or body parameter. The caller writes its element from getName and getValue;
 * serialize, inherited, then adds the namespace declaration set with setNamespace to that element.
 */
public class SoapParam extends Serializable {

	/**
	 * Name and value are fixed at construction. There are no setters.
	 */
	String mName;
	String mValue;

	public SoapParam(String name, String value) {
		super();
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
