/*
 * Holds one boolean flag, written as the text of the result property and read back from it.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class UpdateUserResponse implements ISerializable {
	
	boolean mChanged;
	
	public UpdateUserResponse() {		
	}

	public UpdateUserResponse(boolean changed) {		
		this.mChanged = changed;
	}

	public boolean getChanged() {
		return mChanged;
	}

	public void setChanged(boolean changed) {
		this.mChanged = changed;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"UpdateUserResponse":"");
		
		// String.valueOf gives true or false in lower case.
		serializer.addProperty("result", String.valueOf(mChanged));			
		
		serializer.endData(childElement);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{			
			// Boolean.parseBoolean ignores case and yields false for anything else, so TRUE reads
			// as true while yes or a null value reads as false.
			if(node.name.equals("result"))				
				mChanged = Boolean.parseBoolean(node.value);				
		}			
	}
}
