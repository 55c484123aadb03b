/*
 * Wraps optional entity data for the Serializer: serialize writes only what EntityData writes for
 * itself, and deserialize rebuilds it from a node named entityData.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.services.EntityData;

import java.util.ArrayList;

public class SetDataEntityResponse implements ISerializable{
	
	EntityData mData;
	
	public SetDataEntityResponse() {		
	}


	public SetDataEntityResponse(EntityData data) {
		this.mData = data;
	}	

	public EntityData getData() {
		return mData;
	}

	public void setData(EntityData data) {
		this.mData = data;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"SetDataEntityResponse":"");
					
		// With mData null the element is opened and closed with nothing inside.
		if(mData != null)
			mData.serialize(serializer, false);		
		
		serializer.endData(childElement);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{									
			if(node.name.equals("entityData"))
			{
				// Nodes with other names are skipped; the last entityData node decides the result.
				mData = new EntityData();
				mData.deserialize(node.list);				
			}
		}			
	}
}
