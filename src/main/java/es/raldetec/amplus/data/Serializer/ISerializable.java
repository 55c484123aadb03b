/*
 * Contract for objects that write themselves into a Serializer and rebuild themselves from its
 * parsed child nodes.
 */
package es.raldetec.amplus.data.Serializer;

import java.util.ArrayList;

public interface ISerializable {
	abstract void serialize(Serializer serializer, boolean writeObjectNode) ;
	abstract void deserialize(ArrayList<Serializer.SerializedNode> childNodes) ;
}
