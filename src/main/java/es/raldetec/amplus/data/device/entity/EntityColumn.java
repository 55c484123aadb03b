/*
 * Stores one named column value as text, converting any given value through String.valueOf, and
 * supports shallow cloning.
 */
package es.raldetec.amplus.data.device.entity;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class EntityColumn implements ISerializable, Cloneable{
	
	String mName;
	String mValue;
	
	public EntityColumn(){
		mName = "";
		mValue = "";
	}

	public EntityColumn(String name, Object value){
		mName = name;
		// String.valueOf turns null into the text "null" and, for example, the integer 5 into "5",
		// so a value set this way is never a Java null.
		mValue = String.valueOf(value);
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(Object value) {
		mValue = String.valueOf(value);
	}
	
	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
	}
	
	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		
	}
	
	@Override
	public EntityColumn clone(){
		EntityColumn column = this;
		
		try {
			// A shallow copy is enough because both fields are Strings, which are immutable.
			column = (EntityColumn)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return column;
	}

}
