/*
 * Holds the value of a single-line text field. serialize adds a "data" property after the base
 * field's untagged properties. deserialize lets the base class read its part before taking "data"
 * from the same list.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;
import java.util.Iterator;

public class HTMLTextField extends HTMLBaseField implements ISerializable {

	final String TYPE = "text";

	String mData = "";	
	
	public HTMLTextField() {
		super();
		setType(TYPE);
	}

	public HTMLTextField(String id) {
		super(id);
		setType(TYPE);
	}

	public HTMLTextField(String id, String value) {
		super(id);
		setType(TYPE);
		mData = value;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		// Base properties are written untagged so they share one element with "data".
		super.serialize(serializer, false);

		// A "text" tag is used only for list elements, with endData given the matching flag.
		serializer.initData(inListElement ? TYPE : "");

		serializer.addProperty("data", mData);

		serializer.endData(inListElement);
	}

	@Override
	public void deserialize( ArrayList<SerializedNode> list) {
		super.deserialize(list);
		
		Iterator<SerializedNode> iter = list.iterator();
		while (iter.hasNext()) {
			SerializedNode node = iter.next();
									
			// If several "data" nodes occur the last wins; with none, mData keeps its current
			// value.
			if (node.name.equals("data")) {
				mData = node.value;
			}
		}
	}
}
