/*
 * A boolean check field that adds an on/off data value to the base field properties.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLCheckField extends HTMLBaseField implements ISerializable {
	
	public HTMLCheckField()
	{
		super();
		setType( TYPE );
	}

	public HTMLCheckField(String id)
	{
		super(id);
		setType( TYPE );
	}
	
	public HTMLCheckField(String id, boolean data)
	{
		super(id);
		setType( TYPE );
		mData = data;
	}
	
	/**
	 * Instance constant passed to setType; HTMLScreen matches this string to write and read the
	 * "check" key.
	 */
	final String TYPE = "check";
	boolean mData = false;
	
	public boolean getData() {
		return mData;
	}

	public void setData(boolean data) {
		this.mData = data;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		super.serialize(serializer, false);
		
		serializer.initData( inListElement ? "check" : "" );
		// The boolean is stored as "on" or "off", and deserialize maps only "on" back to true.
		serializer.addProperty("data", mData ? "on" : "off" );
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		super.deserialize(list);
		
		for (SerializedNode node : list) {
			if (node.name.equals("data")) {
				// A data node with a null value leaves mData unchanged, so it stays at its default
				// of false.
				if (node.value != null) {
					mData = node.value.equals("on");
				}
			}
		}
	}
}
