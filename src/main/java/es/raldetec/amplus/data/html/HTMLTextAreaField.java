/*
 * Holds the text of a textarea form field. On write, the base field's properties and a "data"
 * property share one element. On read, the base part is restored first, then "data" is picked from
 * the same node list.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;
import java.util.Iterator;

public class HTMLTextAreaField extends HTMLBaseField implements ISerializable {

	final String TYPE = "textarea";

	String mData = "";	
	
	public HTMLTextAreaField() {
		super();
		setType(TYPE);
	}

	public HTMLTextAreaField(String id) {
		super(id);
		setType(TYPE);
	}

	public HTMLTextAreaField(String id, String value) {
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
		// The base part is always written untagged so its properties sit inside the same
		// element as "data".
		super.serialize(serializer, false);

		// The "textarea" tag opens only inside list elements; an empty name adds the properties to
		// the caller's element, and endData takes the same flag.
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
									
			if (node.name.equals("data")) {
				mData = node.value;
			}
		}
	}
}
