/*
 * Represents one field, value and operator condition and converts it to and from the Serializer
 * format under the property names Campo, Valor and operador. Operators are the word constants of
 * OperatorFilter, with Equal as the default.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class Filter extends Serializable {
	
	/**
	 * Fields start non-null, and deserialize keeps them so by replacing a missing node value with
	 * these same defaults.
	 */
	String mField = "";
	String mValue = "";
	String mOperator = OperatorFilter.Equal;
	
	public Filter(){
		
	}
	
	public Filter(String field, String value, String operador){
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
		serializer.addProperty("Valor", mValue);
		// The two type attributes are added straight after Valor, the same position FilterUp uses;
		// keep them there when adding properties.
		serializer.addAttribute("i:type", "b:string");
		serializer.addAttribute("xmlns:b", "http://www.w3.org/2001/XMLSchema");
		serializer.addProperty("operador", mOperator);
		
		serializer.endData(isElementList);
	}
	
	@Override
	public void deserialize(ArrayList<SerializedNode> nodes){
		for (SerializedNode node : nodes){
			if (node.name.equals("Campo")){
				mField = node.value == null ? "" : node.value;
			}else if (node.name.equals("Valor")){
				mValue = node.value == null ? "" : node.value;
			}else if (node.name.equals("operador")){
				mOperator = node.value == null ? OperatorFilter.Equal : node.value;
			}
		}
	}
	
	/**
	 * Word forms of the operators. FilterUp has a class of the same name with symbol forms, so the
	 * two sets of values are not interchangeable.
	 */
	public static final class OperatorFilter{
		public static final String LIKE = "LIKE";
		public static final String Equal = "Igual";
		public static final String Not_Equal = "Distinto";
		public static final String Major_Equal = "Mayor_Igual";
		public static final String Major = "Mayor";
		public static final String Minor_Equal = "Menor_Igual";
		public static final String Minor = "Menor";
	}
}
