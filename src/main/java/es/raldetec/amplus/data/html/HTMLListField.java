/*
 * A multi-row list field holding HTMLListFieldItem rows; each row is a set of named string fields
 * plus a selected flag. serialize writes the base properties, then each row under a "data" key.
 * deserialize clears and rebuilds the rows, skipping data nodes that have no children.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLListField extends HTMLBaseField implements ISerializable {
	
	public HTMLListField() {
		super();
		setType( TYPE );
		mItems = new ArrayList<HTMLListFieldItem>();
	}
	
	public HTMLListField(String id) {
		super(id);
		setType( TYPE );
		mItems = new ArrayList<HTMLListFieldItem>();
	}
	
	public HTMLListField(String id, ArrayList<HTMLListFieldItem> data) {
		super(id);
		setType( TYPE );
		// The caller's list is kept by reference, so later changes made through either reference
		// are shared.
		mItems = data;
	}
	
	final String TYPE = "list";
	ArrayList<HTMLListFieldItem> mItems;
	
	public ArrayList<HTMLListFieldItem> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<HTMLListFieldItem> items) {
		this.mItems = items;
	}
	
	public void addItem( HTMLListFieldItem item )
	{
		mItems.add( item );
	}
	
	public HTMLListFieldItem getSelectedItem()
	{		
		// An empty list gives null; when no row is selected the first row is returned, because
		// getSelectedIndex falls back to 0.
		return ( mItems.size() > 0 ? mItems.get(getSelectedIndex()) : null);
	}
	
	public int getSelectedIndex()
	{
		for ( int i = 0; i < mItems.size(); i++ ) {
			if ( mItems.get(i).isSelected() )
				return i;
		}
		
		return 0;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		super.serialize(serializer, false);
		
		serializer.initData( inListElement ? "list" : "" );
		for( HTMLListFieldItem item : mItems )
		{
			serializer.addProperty("data", null);
			item.serialize(serializer, false);
		}
		
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		super.deserialize(list);
		
		// Clearing first keeps repeated deserialize calls from appending duplicate rows.
		mItems.clear();
		for (SerializedNode node : list) {
			if (node.name.equals("data") && node.list.size() > 0)
			{
				HTMLListFieldItem itItem = new HTMLListFieldItem();
				itItem.deserialize(node.list);
				mItems.add( itItem );
			}
		}
	}
}
