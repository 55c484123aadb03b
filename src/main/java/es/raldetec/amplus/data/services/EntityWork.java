/*
 * Holds one node of a tree that pairs an EntityVersion with child EntityWork nodes, a list of
 * hidden field names and an optional default FilterGroup, and converts the tree to and from the
 * shared Serializer format. serialize writes each part as an empty named property followed by the
 * nested object's own output, recursing into children as array items. deserialize rebuilds the
 * same tree from the parsed node list. Every nested serialize call runs between this object's
 * initData and endData, so the calls must stay in that order.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class EntityWork extends Serializable{

	EntityVersion mEntity;
	ArrayList<EntityWork> mChildrens;
	ArrayList<String> mHiddenFields;
	FilterGroup mDefaultFilter;
	
	/**
	 * Starts with empty child and hidden-field lists so serialize always has lists to walk; entity
	 * and default filter stay null.
	 */
	public EntityWork(){
		mChildrens = new ArrayList<EntityWork>();
		mHiddenFields = new ArrayList<String>();
	}
	
	/**
	 * Keeps the passed lists themselves rather than copies, so later changes the caller makes to
	 * them show up here.
	 */
	public EntityWork(EntityVersion entity, ArrayList<EntityWork> childrens, ArrayList<String> hiddenFields, FilterGroup defaultFilter){
		mEntity = entity;
		mChildrens = childrens;
		mHiddenFields = hiddenFields;
		mDefaultFilter = defaultFilter;
	}
	
	public EntityVersion getEntity(){
		return mEntity;
	}
	
	public void setEntity(EntityVersion value){
		mEntity = value;
	}
	
	public ArrayList<EntityWork> getChildrens(){
		return mChildrens;
	}
	
	public void setChildrens(ArrayList<EntityWork> value){
		mChildrens = value;
	}
	
	public ArrayList<String> getHiddenFields(){
		return mHiddenFields;
	}
	
	public void setHiddenFields(ArrayList<String> value){
		mHiddenFields = value;
	}
	
	public FilterGroup getDefaultFilter(){
		return mDefaultFilter;
	}
	
	public void setDefaultFilter(FilterGroup value){
		mDefaultFilter = value;
	}
	
	public void serialize(Serializer serializer, boolean isArrayItem){
		// Only an array item gets the EntityWork tag; written as a nested property value, the
		// element has an empty tag.
		String tag = isArrayItem ? "EntityWork" : "";
		serializer.initData(tag);
		
		super.serialize(serializer, isArrayItem);
		
		serializer.addProperty("entity", null);
		if (mEntity != null) mEntity.serialize(serializer, false);
		
		// Children are written as array items, each under its own EntityWork tag, recursing to any
		// depth.
		serializer.addProperty("childrens", null);
		if (mChildrens != null){
			for (EntityWork children : mChildrens){
				children.serialize(serializer, true);
			}
		}
		
		serializer.addProperty("HiddenFields", null);
		if (mHiddenFields != null){
			for (String hiddenField : mHiddenFields){
				serializer.addProperty("string", hiddenField);
			}
		}
		
		serializer.addProperty("defaultFilter", null);
		if (mDefaultFilter != null) mDefaultFilter.serialize(serializer, false);
		
		serializer.endData(isArrayItem);
	}
	
	public void deserialize(ArrayList<SerializedNode> nodes){
		String name;
		
		for (SerializedNode node : nodes){
			name = clearProperty(node.name);
			if (name.equals("entity")){
				mEntity = new EntityVersion();
				mEntity.deserialize(node.list);
			}else if (name.equals("childrens")){
				mChildrens = new ArrayList<EntityWork>();
				// Each child node's list is read into a new EntityWork, so a tree of any depth is
				// rebuilt; a repeated childrens node replaces the earlier list.
				for (SerializedNode children : node.list){
					EntityWork ewChildren = new EntityWork();
					ewChildren.deserialize(children.list);
					mChildrens.add(ewChildren);
				}
			}else if (name.equals("HiddenFields")){
				mHiddenFields = new ArrayList<String>();
				for (SerializedNode hidenField: node.list){
					// Only children named string are kept, matching what serialize writes; unlike
					// the outer names, these are compared without clearProperty.
					if (hidenField.name.equals("string")) mHiddenFields.add(hidenField.value);
				}
			}else if (name.equals("defaultFilter")){
				mDefaultFilter = new FilterGroup();		
				mDefaultFilter.deserialize(node.list);
			}
		}
	}
	
}
