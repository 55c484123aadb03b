/*
 * One row of a list field: an ordered list of name/value HTMLListFieldItemField entries and a
 * selected flag. Fields are added with putField and read by index or by name. serialize writes
 * them under a "fields" key followed by the selected flag, and deserialize rebuilds them from the
 * child nodes of that key.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLListFieldItem implements ISerializable {
	
	final String BASE64_HEADER = "data:image/jpeg;base64,";
	ArrayList<HTMLListFieldItemField> mFields;
	Boolean mSelected = false;
	
	public HTMLListFieldItem() {
		super();
		mFields = new ArrayList<HTMLListFieldItemField>();
	}
	
	public HTMLListFieldItem( ArrayList<HTMLListFieldItemField> fields, Boolean selected ) {
		super();
		mFields = fields;
		mSelected = selected;
	}

	public ArrayList<HTMLListFieldItemField> getFields() {
		return mFields;
	}

	public void setFields(ArrayList<HTMLListFieldItemField> fields) {
		this.mFields = fields;
	}

	public Boolean isSelected() {
		return mSelected;
	}

	public void setSelected(Boolean selected) {
		this.mSelected = selected;
	}
	
	public void putField( String name, String value )
	{
		// Covers rows built by the two-argument constructor with a null list.
		if ( mFields == null )
			mFields = new ArrayList<HTMLListFieldItemField>();
		mFields.add( new HTMLListFieldItemField( name, value ) );
	}
	
	/**
	 * The index methods rely on ArrayList's own bounds check, so an out-of-range index throws
	 * IndexOutOfBoundsException; only a null list yields null.
	 */
	public HTMLListFieldItemField getField( int index ) {
		return ( mFields != null ) ? mFields.get( index ) : null;
	}
	
	public String getFieldName( int index ) {
		return ( mFields != null ) ? mFields.get( index ).getName() : null ;
	}
	
	public String getFieldValue( int index )
	{
		return ( mFields != null ) ? mFields.get( index ).getValue() : null;
	}
	
	/**
	 * Linear search that returns the first field with a matching name, so among duplicate names
	 * the later ones are never found; returns null if none match.
	 */
	public String getFieldValue( String name )
	{
		if ( mFields != null )
		{
			for( HTMLListFieldItemField field : mFields )
			{
				if ( field.getName().equals(name) )
					return field.getValue();
			}
		}
		return null;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		serializer.initData( inListElement ? "data" : "" );
		
		serializer.addProperty("fields", null);
		for ( HTMLListFieldItemField field : mFields )
			field.serialize(serializer, false);
		
		serializer.addProperty("selected", String.valueOf( mSelected ) );
		
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		mFields.clear();
		
		for (SerializedNode node : list) {
			if (node.name.equals("fields")) {
				if ( node.list.size() > 0 )
				{
					for ( SerializedNode n : node.list )
					{
						// Each child node's name and value become one field, kept in input order.
						HTMLListFieldItemField field = new HTMLListFieldItemField( n.name , n.value );
						mFields.add( field );
					}
				}
			} else if (node.name.equals("selected")) {
				mSelected = Boolean.parseBoolean(node.value);
			}
		}
	}
}
