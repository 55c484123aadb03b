/*
 * Response with no content: serialize opens and closes an element with nothing in between, and
 * deserialize ignores every node it is given.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class EmptyResponse implements ISerializable {

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"EmptyResponse":"");
			
		serializer.endData(childElement);
		
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
	}

}
