/*
 * Base for every screen field type: it holds an id, a permission string, a type tag that only
 * subclasses set, a data type and an HTMLFieldValidation. serialize writes id, permission, the
 * validation block and dataType. Subclasses call it first and then append their own data, and
 * deserialize matches the same names.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLBaseField implements ISerializable {
	
	public HTMLBaseField()
	{
		super();
		// Every constructor creates a non-required validation, so serialize normally has a
		// validation block to write.
		mValidation = new HTMLFieldValidation( false );
	}
	
	public HTMLBaseField(String id)
	{
		super();
		mId = id;
		mValidation = new HTMLFieldValidation( false );
	}
	
	/**
	 * Defaults for a field built without setters: empty id, "ReadWrite" permission, "undefined"
	 * type and "STRING" data type.
	 */
	String mId = "";
	String mPermission = "ReadWrite";
	String mType = "undefined";
	String mDataType = "STRING";
	HTMLFieldValidation mValidation;
	
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getPermission() {
		return mPermission;
	}

	public void setPermission(String permission) {
		this.mPermission = permission;
	}

	public HTMLFieldValidation getValidation() {
		return mValidation;
	}

	public void setValidation(HTMLFieldValidation validation) {
		this.mValidation = validation;
	}
	
	public String getType() {
		return mType;
	}

	/**
	 * Protected so that only subclasses, in their constructors, fix the type tag that HTMLScreen
	 * uses to choose each field's key.
	 */
	protected void setType(String type) {
		this.mType = type;
	}
	
	public String getDataType() {
		return mDataType;
	}

	public void setDataType(String mDataType) {
		this.mDataType = mDataType;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		
		serializer.initData( inListElement ? "field" : "" );
		serializer.addProperty("id", mId );
		serializer.addProperty("permission", mPermission );
		
		// The key is written even when mValidation is null, in which case nothing follows it.
		serializer.addProperty("validation", null );
		if( mValidation != null )
			mValidation.serialize(serializer, false);
		
		serializer.addProperty("dataType", mDataType);
		
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		
		for (SerializedNode node : list) {
			if (node.name.equals("id")) {
				mId = node.value;
			} else if (node.name.equals("permission")) {
				mPermission = node.value;
			} else if (node.name.equals("dataType")) {
				mDataType = node.value;
			} else if (node.name.equals("validation")) {
				// A fresh validation replaces the old one, so a validation node with no children
				// resets it to defaults, with required false.
				mValidation = new HTMLFieldValidation();
				if (node.list.size() > 0)
					mValidation.deserialize(node.list);
			}
		}
	}
}
