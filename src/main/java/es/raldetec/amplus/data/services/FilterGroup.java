/*
 * Holds a list of Filter conditions and converts it to and from the Serializer format as a filters
 * property whose array items are Filter elements.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class FilterGroup extends Serializable {
	ArrayList<Filter> mFilters;
	
	public FilterGroup(){
		mFilters = new ArrayList<Filter>();
	}
	
	public FilterGroup(ArrayList<Filter> filters){
		mFilters = filters;
	}
	
	public ArrayList<Filter> getFilters(){
		return mFilters;
	}
	
	public void setFilters(ArrayList<Filter> filters){
		mFilters = filters;
	}
	
	public void serialize(Serializer serializer, boolean isElementList){
		String tag = isElementList ? "FilterGroup" : "";
		serializer.initData(tag);
		super.serialize(serializer, isElementList);
		
		serializer.addProperty("filters", null);
		// mFilters must be non-null here. The no-argument constructor supplies an empty list,
		// which writes a filters property with no items.
		for(Filter filter : mFilters){
			filter.serialize(serializer, true);
		}
		
		serializer.endData(isElementList);
	}
	
	public void deserialize(ArrayList<SerializedNode> nodes){
		for (SerializedNode node : nodes){
			if (node.name.equals("filters")){
				mFilters = new ArrayList<Filter>();
				// Each child is one Filter element whose own list holds its Campo, Valor and
				// operador nodes; a repeated filters node replaces the list.
				for (SerializedNode filter : node.list){
					Filter f = new Filter();
					f.deserialize(filter.list);
					mFilters.add(f);
				}
			}
		}
	}
}
