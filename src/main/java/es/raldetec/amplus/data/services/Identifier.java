/*
 * Wraps an identifier value together with its schema type name (int, long or string) and converts
 * it to and from the Serializer format as a value property carrying attributes. The static
 * factories pick the type. serialize writes the value as text, and deserialize reads it back as
 * text along with the i:type attribute.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class Identifier extends Serializable implements Cloneable {
	/**
	 * Type names written as the i:type attribute; the xmlns:b attribute written alongside them
	 * binds the b prefix to the XML Schema namespace.
	 */
	private class IdentifierType{
		public static final String INT = "b:int";
		public static final String LONG = "b:long";
		public static final String STRING = "b:string";
	}
	
	String mType;
	Object mValue;
	
	public Identifier(){
		
	}
	
	public Identifier(String type, Object value){
		mType = type;
		mValue = value;
	}
	
	public String getType(){
		return mType;
	}
	
	public void setType(String value){
		mType = value;
	}
	
	public Object getValue(){
		return mValue;
	}
	
	public void setValue(String value){
		mValue = value;
	}
	
	public static Identifier Int(Object value){
		return new Identifier(IdentifierType.INT, value);
	}
	
	public static Identifier Long(Object value){
		return new Identifier(IdentifierType.LONG, value);
	}
	
	public static Identifier String(Object Value){
		return new Identifier(IdentifierType.STRING, Value);
	}
	
	@Override
	public void serialize(Serializer serializer, boolean isElementList){
		String tag = "";
		
		if (isElementList) tag = "Identifier";
		
		serializer.initData(tag);
		
		super.serialize(serializer, isElementList);
		
		// A null value is written as an empty value marked i:nil true, with no type attribute.
		if (mValue == null){
			serializer.addProperty("value", "");
			serializer.addAttribute("i:nil", "true");
		}else{
			serializer.addProperty("value", String.valueOf(mValue));
			serializer.addAttribute("i:type", mType);
			serializer.addAttribute("xmlns:b", "http://www.w3.org/2001/XMLSchema");
		}
		
		serializer.endData(isElementList);
	}
	
	@Override
	public void deserialize(ArrayList<SerializedNode> nodes){
		for (SerializedNode node : nodes){
			if (node.name.equals("value")){
				// The value comes back as text whatever the type, so Identifier.Int(42)
				// round-trips to the String 42 with type b:int. A node without i:type leaves the
				// type unchanged.
				mValue = node.value;
				for (SerializerAttribute attr : node.attrs){
					if (attr.getKey().equals("i:type")) mType = attr.getValue();
				}
			}
		}
	}
	
	@Override
	public Identifier clone(){
		Identifier instance = this;
		try {
			instance = (Identifier)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return instance;
	}
}
