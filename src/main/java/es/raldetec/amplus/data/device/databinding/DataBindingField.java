/*
 * Describes one bound field with its name, entity name, optional rel, order and GET/SET direction.
 * It writes the field as a single Serializer node whose data is entirely attributes.
 * DataBindingControl reads it back from those same attribute keys.
 */
package es.raldetec.amplus.data.device.databinding;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class DataBindingField implements ISerializable{
	
	public enum DataBindingFieldType{GET, SET}

	String mRel;
	String mName;
	String mEntityName;
	int mOrder;
	DataBindingFieldType mType;
	
	public DataBindingField(){
	}
	
	public DataBindingField(String name, String entityName, String rel, int order, DataBindingFieldType type){
		mName = name;
		mEntityName = entityName;
		mRel = rel;
		mOrder = order;
		mType = type;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getEntityName() {
		return mEntityName;
	}

	public void setEntityName(String entityName) {
		mEntityName = entityName;
	}

	public String getRel() {
		return mRel;
	}

	public void setRel(String rel) {
		mRel = rel;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int order) {
		mOrder = order;
	}

	public DataBindingFieldType getType() {
		return mType;
	}

	public void setType(DataBindingFieldType type) {
		mType = type;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		
		serializer.initData(includeNode ? "field" : "");
		
		serializer.addAttribute("name", mName);
		serializer.addAttribute("entity", mEntityName);
		// rel is optional: a null value writes no attribute, and the reader then leaves it null.
		if (mRel != null)
			serializer.addAttribute("rel", mRel);
		// order is written as decimal text; for example, 3 becomes "3", which the reader parses
		// back with Integer.parseInt.
		serializer.addAttribute("order", String.valueOf(mOrder));
		
		// A null type is written as "set", since only GET maps to "get", so it comes back as SET
		// on reading.
		if (mType == DataBindingFieldType.GET)
			serializer.addAttribute("type", "get");
		else
			serializer.addAttribute("type", "set");
		
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		
	}

}
