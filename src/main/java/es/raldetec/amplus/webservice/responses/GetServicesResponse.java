/*
 * Carries a list of ServiceInfo entries for the Serializer. serialize writes an empty Services
 * property and then each entry as a named child element, and deserialize builds a new ServiceInfo
 * from each child of the Services node.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class GetServicesResponse implements ISerializable{
	
	ArrayList<ServiceInfo> mServices;	

	public GetServicesResponse() {
		this.mServices = new ArrayList<ServiceInfo>();
	}

	public GetServicesResponse(ArrayList<ServiceInfo> mServices) {
		this.mServices = mServices;
	}

	public ArrayList<ServiceInfo> getServices() {
		return mServices;
	}

	public void setServices(ArrayList<ServiceInfo> mServices) {
		this.mServices = mServices;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"GetServicesResponse":"");
		
		serializer.addProperty("Services", null);			
		// mServices must not be null here; an empty list writes only the Services property.
		for(ServiceInfo serviceInfo:mServices)
			serviceInfo.serialize(serializer, true);		
		
		serializer.endData(childElement);		
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{			
			if(node.name.equals("Services"))	{				
				// Each child node's list holds one entry's fields; a repeated Services node
				// replaces the list built before it.
				mServices = new ArrayList<ServiceInfo>();
				for(Serializer.SerializedNode n:node.list)	{	
					ServiceInfo serviceInfo = new ServiceInfo();
					serviceInfo.deserialize(n.list);
					mServices.add(serviceInfo);
				}
			}
		
		}			
	}
}
