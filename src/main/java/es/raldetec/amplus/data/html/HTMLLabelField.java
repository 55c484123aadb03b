/*
 * A label field carrying one string of display data, serialized under "data" after the base field
 * properties.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLLabelField extends HTMLBaseField implements ISerializable {
	
	public HTMLLabelField()
	{
		super();
		setType( TYPE );
	}

	public HTMLLabelField(String id)
	{
		super(id);
		setType( TYPE );
	}
	
	public HTMLLabelField(String id, String data)
	{
		super(id);
		setType( TYPE );
		mData = data;
	}
	
	/**
	 * Type tag that HTMLScreen maps to the "label" key.
	 */
	final String TYPE = "label";
	String mData;
	
	public String getData() {
		return mData;
	}

	public void setData(String data) {
		this.mData = data;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		// Base properties are written first with inListElement false, then this class's own block,
		// which is named "label" only as a list element.
		super.serialize(serializer, false);
		
		serializer.initData( inListElement ? "label" : "" );
		serializer.addProperty("data", mData);
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		super.deserialize(list);
		
		for (SerializedNode node : list) {
			// If there is no data node, mData stays null for a field built with the no-argument
			// constructor.
			if (node.name.equals("data")) {
				mData = node.value;
			}
		}
	}
}
