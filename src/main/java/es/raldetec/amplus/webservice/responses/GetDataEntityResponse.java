/*
 * Pairs a FechaHora string with entity data for the Serializer. serialize writes FechaHora as a
 * property and then lets EntityData write itself, while deserialize reads FechaHora from its
 * property and the data from a node named entityData.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.services.EntityData;

import java.util.ArrayList;

public class GetDataEntityResponse implements ISerializable {
	
	String mFechahora;
	EntityData mData;
	
	public GetDataEntityResponse() {		
	}

	public GetDataEntityResponse(String fechaHora, EntityData data) {		
		this.mFechahora = fechaHora;
		this.mData = data;
	}

	public String getFechaHora() {
		return mFechahora;
	}

	public void setFechaHora(String fechaHora) {
		this.mFechahora = fechaHora;
	}	

	public EntityData getData() {
		return mData;
	}

	public void setData(EntityData data) {
		this.mData = data;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"GetDataEntityResponse":"");
		
		serializer.addProperty("FechaHora", mFechahora);			
		// When mData is null only FechaHora is written.
		if(mData != null)
			mData.serialize(serializer, false);		
		
		serializer.endData(childElement);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{			
			if(node.name.equals("FechaHora"))				
				mFechahora = node.value;
			else			
			if(node.name.equals("entityData"))
			{
				// A new EntityData is built for each entityData node, so the last such node wins;
				// serialize itself writes no property of that name.
				mData = new EntityData();
				mData.deserialize(node.list);				
			}
		}			
	}
}
