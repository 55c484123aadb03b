/*
 * An image field whose data is a single string, written under "data" after the base field
 * properties and read back from the same list.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLImageField extends HTMLBaseField implements ISerializable {
	
	public HTMLImageField()
	{
		super();
		setType( TYPE );
	}
	
	public HTMLImageField(String id)
	{
		super(id);
		setType( TYPE );
	}
	
	public HTMLImageField(String id, String data)
	{
		super(id);
		setType( TYPE );
		mData = data;
	}
	
	/**
	 * Passed to setType so HTMLScreen writes and reads this field under the "image" key.
	 */
	final String TYPE = "image";
	String mData;
	
	public String getData() {
		return mData;
	}

	public void setData(String data) {
		this.mData = data;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		super.serialize(serializer, false);
		
		serializer.initData( inListElement ? "image" : "" );
		serializer.addProperty("data", mData);
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		// The base class and this loop scan the same node list, and each picks out only the names
		// it knows.
		super.deserialize(list);
		
		for (SerializedNode node : list) {
			if (node.name.equals("data")) {
				mData = node.value;
			}
		}
	}
}
