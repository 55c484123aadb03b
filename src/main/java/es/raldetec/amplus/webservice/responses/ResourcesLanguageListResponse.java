/*
 * Same shape as the resource list response but for LanguageResource items: a date string plus a
 * list. These are written as the date property, an empty resources property and one named child
 * per item, and read back from the date and resources nodes.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.services.LanguageResource;

import java.util.ArrayList;

public class ResourcesLanguageListResponse implements ISerializable{
	
	ArrayList<LanguageResource> mResources;
	/**
	 * Kept as a plain string; neither method parses or checks its format.
	 */
	String mDate;
	
	public ResourcesLanguageListResponse() {
		this.mResources = new ArrayList<LanguageResource>();
	}
	
	public ResourcesLanguageListResponse(String strDate, ArrayList<LanguageResource> Resources) {
		this.mDate = strDate;
		this.mResources = Resources;
	}	
	
	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public ArrayList<LanguageResource> getResources() {
		return mResources;
	}

	public void setResources(ArrayList<LanguageResource> resources) {
		this.mResources = resources;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		// The element is named after this class, as every response names its own.
		serializer.initData((childElement)?"ResourcesLanguageListResponse":"");
		
		serializer.addProperty("date", mDate);
		
		serializer.addProperty("resources", null);			
		for(LanguageResource resource:mResources)
			resource.serialize(serializer, true);		
		
		serializer.endData(childElement);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{			
			if(node.name.equals("date"))				
				mDate = node.value;
			else			
			if(node.name.equals("resources"))	{				
				// The list is cleared in place, so any list handed in from outside changes as
				// well; with no resources node its contents stay untouched.
				mResources.clear();
				for(Serializer.SerializedNode n:node.list)	{	
					LanguageResource resource = new LanguageResource();
					// Each child node of resources stands for one item, and its own list holds
					// that item's fields.
					resource.deserialize(n.list);
					mResources.add(resource);
				}
			}
		}			
	}
}
