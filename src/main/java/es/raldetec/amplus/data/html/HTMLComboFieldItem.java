/*
 * One option of a combo field: a display label, a stored value and a selected flag, written as
 * label, value and selected properties and read back by name.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLComboFieldItem implements ISerializable {
	
	public HTMLComboFieldItem()
	{
		super();
	}
	
	public HTMLComboFieldItem(String label, String value, Boolean selected)
	{
		super();
		mLabel = label;
		mValue = value;
		mSelected = selected;
	}
	
	String mLabel = "";
	String mValue = "";
	/**
	 * Boxed Boolean; String.valueOf writes it as "true" or "false".
	 */
	Boolean mSelected = false;
	
	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String mLabel) {
		this.mLabel = mLabel;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String mValue) {
		this.mValue = mValue;
	}

	public Boolean isSelected() {
		return mSelected;
	}

	public void setSelected(Boolean mSelected) {
		this.mSelected = mSelected;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		
		// Named "data" as a list element, matching the key HTMLComboField writes before each item.
		serializer.initData( inListElement ? "data" : "" );
		serializer.addProperty("label", mLabel);
		serializer.addProperty("value", mValue);
		serializer.addProperty("selected", String.valueOf( mSelected ) );
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		
		for (SerializedNode node : list) {
			if (node.name.equals("label")) {
				mLabel = node.value;
			} else if (node.name.equals("value")) {
				mValue = node.value;
			} else if (node.name.equals("selected")) {
				// Boolean.parseBoolean returns true only for "true", ignoring case, so any other
				// text, or null, clears the selection.
				mSelected = Boolean.parseBoolean(node.value);
			}
		}
	}
}
