/*
 * Represents one field, operator and value condition that uses symbolic operators such as = or <>
 * and converts it to and from the Serializer format. It writes Campo, Operador and Valor in that
 * order, under the same Filter tag as the Filter class but with Operador capitalised. Fields start
 * null, and deserialize stores node values as they come.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class FilterUp extends Serializable {
	
	String mField;
	String mValue;
	String mOperator;
	
	public FilterUp(){
		
	}
	
	public FilterUp(String field, String value, String operador){
		mField = field;
		mValue = value;
		mOperator = operador;
	}
	
	public String getField(){
		return mField;
	}
	
	public void setField(String value){
		mField = value;
	}
	
	public String getValue(){
		return mValue;
	}
	
	public void setValue(String value){
		mValue = value;
	}
	
	public String getOperator(){
		return mOperator;
	}
	
	public void setOperator(String value){
		mOperator = value;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean isElementList){
		String tag = isElementList ? "Filter" : "";
		serializer.initData(tag);
		super.serialize(serializer, isElementList);
		
		serializer.addProperty("Campo", mField);
		// The operator must be non-null before serializing, since the no-argument constructor
		// leaves it null. Any "<" is escaped to "&lt;".
		serializer.addProperty("Operador", 
				mOperator.replace("<", "&lt;").replace("&gt;", ">"));
		serializer.addProperty("Valor", mValue);
		serializer.addAttribute("i:type", "b:string");
		serializer.addAttribute("xmlns:b", "http://www.w3.org/2001/XMLSchema");
		
		serializer.endData(isElementList);
	}
	
	@Override
	public void deserialize(ArrayList<SerializedNode> nodes){
		for (SerializedNode node : nodes){
			if (node.name.equals("Campo")){
				mField = node.value;
			}else if (node.name.equals("Valor")){
				mValue = node.value;
			}else if (node.name.equals("Operador")){
				// Only the capitalised name Operador is matched, so a node written by Filter as
				// operador leaves the operator as it was.
				mOperator = node.value;
			}
		}
	}
	
	/**
	 * Symbol forms of the operators. Not_Equal, Minor_Equal and Minor contain <, which serialize
	 * writes escaped; for example, <= goes out as &lt;=.
	 */
	public static final class OperatorFilter{
		public static final String LIKE = "LIKE";
		public static final String Equal = "=";
		public static final String Not_Equal = "<>";
		public static final String Major_Equal = ">=";
		public static final String Major = ">";
		public static final String Minor_Equal = "<=";
		public static final String Minor = "<";
	}
}
