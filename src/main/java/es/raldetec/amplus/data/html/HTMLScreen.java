/*
 * A screen made of an id and an ordered list of fields of mixed types. serialize writes the id,
 * then, for each field, a key naming its type followed by that field's properties. deserialize
 * reads the keys back and constructs the matching subclass for each, so the type tag set in each
 * field's constructor decides how the field round-trips. Field order is kept in both directions.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLScreen implements ISerializable {
	
	public HTMLScreen()
	{
		super();
		mFields = new ArrayList<HTMLBaseField>();
	}
	
	/**
	 * The given list is stored by reference; the screen reads from and clears that same list in
	 * serialize and deserialize.
	 */
	public HTMLScreen(String id, ArrayList<HTMLBaseField> fields)
	{
		super();
		mId = id;
		mFields = fields;
	}
	
	String mId;
	ArrayList<HTMLBaseField> mFields;
	
	public String getId() {
		return mId;
	}

	public void setId( String id ) {
		this.mId = id;
	}

	public ArrayList<HTMLBaseField> getFields() {
		return mFields;
	}

	public void setFields( ArrayList<HTMLBaseField> fields) {
		this.mFields = fields;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		serializer.initData( inListElement ? "screen" : "" );
		
		serializer.addProperty("id", mId);
		
		for (HTMLBaseField field : mFields)
		{
			// The key tells deserialize which field class to build, since the base field
			// properties do not include the type.
			if (field.getType().equals("text"))
			{
				serializer.addProperty("text", null);
			} else if (field.getType().equals("textarea")) {
				serializer.addProperty("textarea", null);
			} else if (field.getType().equals("label")) {
				serializer.addProperty("label", null);
			} else if (field.getType().equals("check")) {
				serializer.addProperty("check", null);
			} else if (field.getType().equals("list")) {
				serializer.addProperty("list", null);
			} else if (field.getType().equals("combo")) {
				serializer.addProperty("combo", null);
			} else if (field.getType().equals("image")) {
				serializer.addProperty("image", null);
			}
			// Passing inListElement false gives the field's block an empty element name.
			field.serialize(serializer, false);
		}
		
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		
		// Existing fields are dropped so the result matches the input; a node with an unknown name
		// is skipped and adds no field.
		mFields.clear();
		
		for (SerializedNode node : list) {
			if (node.name.equals("id")) {
				mId = node.value;
			} else if (node.name.equals("text"))
			{
				HTMLTextField field = new HTMLTextField();
				field.deserialize(node.list);
				mFields.add(field);
			} else if (node.name.equals("textarea"))
			{
				HTMLTextAreaField field = new HTMLTextAreaField();
				field.deserialize(node.list);
				mFields.add(field);
			} else if (node.name.equals("check"))
			{
				HTMLCheckField field = new HTMLCheckField();
				field.deserialize(node.list);
				mFields.add(field);
			} else if (node.name.equals("label"))
			{
				HTMLLabelField field = new HTMLLabelField();
				field.deserialize(node.list);
				mFields.add(field);
			} else if (node.name.equals("combo"))
			{
				HTMLComboField field = new HTMLComboField();
				field.deserialize(node.list);
				mFields.add(field);
			} else if (node.name.equals("list"))
			{
				HTMLListField field = new HTMLListField();
				field.deserialize(node.list);
				mFields.add(field);
			} else if (node.name.equals("image"))
			{
				HTMLImageField field = new HTMLImageField();
				field.deserialize(node.list);
				mFields.add(field);
			}
		}
	}
}
