/*
 * Holds a date string and a list of resources for the Serializer. serialize writes date, an empty
 * resources property and then each resource as a named child, and deserialize reads the date and
 * refills the list from the resources node.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.services.Resource;

import java.util.ArrayList;

public class ResourceListResponse implements ISerializable {
	
	ArrayList<Resource> mResources;
	String mDate;
	
	public ResourceListResponse() {
		this.mResources = new ArrayList<Resource>();
	}
	
	public ResourceListResponse(String strDate, ArrayList<Resource> Resources) {
		this.mDate = strDate;
		this.mResources = Resources;
	}	
	
	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public ArrayList<Resource> getResources() {
		return mResources;
	}

	public void setResources(ArrayList<Resource> resources) {
		this.mResources = resources;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"ResourceListResponse":"");
		
		serializer.addProperty("date", mDate);
		
		serializer.addProperty("resources", null);			
		// A null list, possible through the two-argument constructor or setResources, makes this
		// loop throw NullPointerException.
		for(Resource resource:mResources)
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
				// clear empties the existing list object in place rather than replacing it, so a
				// list passed to the constructor or setResources is emptied and refilled too.
				mResources.clear();
				for(Serializer.SerializedNode n:node.list)	{	
					Resource resource = new Resource();
					resource.deserialize(n.list);
					mResources.add(resource);
				}
			}
		}			
	}
}
