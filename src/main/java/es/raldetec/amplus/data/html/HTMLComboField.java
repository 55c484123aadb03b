/*
 * A single-choice field holding HTMLComboFieldItem entries, where the first item marked selected
 * is the current choice. serialize writes the base properties, then each item under a "data" key.
 * deserialize rebuilds the item list from those keys.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLComboField extends HTMLBaseField implements ISerializable{
	
	public HTMLComboField()
	{
		super();
		setType( TYPE );
		mItems = new ArrayList<HTMLComboFieldItem>();
	}

	public HTMLComboField(String id)
	{
		super(id);
		setType( TYPE );
		mItems = new ArrayList<HTMLComboFieldItem>();
	}
	
	public HTMLComboField(String id, ArrayList<HTMLComboFieldItem> data)
	{
		super(id);
		setType( TYPE );
		mItems = data;
	}
	
	final String TYPE = "combo";
	ArrayList<HTMLComboFieldItem> mItems;

	public ArrayList<HTMLComboFieldItem> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<HTMLComboFieldItem> items) {
		this.mItems = items;
	}
	
	public void addItem( HTMLComboFieldItem item )
	{
		mItems.add(item);
	}
	
	public HTMLComboFieldItem getSelectedItem()
	{
		// Returns null for an empty list; otherwise, when no item is selected, the index falls
		// back to 0 and the first item is returned.
		return ( mItems.size() > 0 ? mItems.get(getSelectedIndex()) : null );
	}
	
	public int getSelectedIndex()
	{
		for ( int i = 0; i < mItems.size(); i++ )
		{
			if ( mItems.get(i).isSelected() )
				return i;
		}
		
		// Example: items [a, b, c] with only c selected give 2; with none selected the result is
		// 0, the same as when only a is selected.
		return 0;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		super.serialize(serializer, false);
		
		serializer.initData( inListElement ? "combo" : "" );
		
		for( HTMLComboFieldItem item : mItems )
		{
			serializer.addProperty( "data" , null);
			item.serialize(serializer, false);
		}
		
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		super.deserialize(list);
		
		// Clearing first means repeated deserialize calls replace the items instead of appending
		// to them.
		mItems.clear();
		for (SerializedNode node : list) {
			if (node.name.equals("data") && node.list.size() > 0)
			{
				HTMLComboFieldItem itItem = new HTMLComboFieldItem();
				itItem.deserialize(node.list);
				mItems.add(itItem);
			}
		}
	}
}
