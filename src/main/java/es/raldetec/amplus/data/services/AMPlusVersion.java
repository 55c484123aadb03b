/*
 * Names a version by an identifier and a display name, writes them as an optional "AMPlusVersion"
 * element, reads them back from a node list, and clones with its own copy of the identifier.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;
import java.util.Iterator;

public class AMPlusVersion extends Serializable implements Cloneable {
	Identifier mId;
	String mName;

	public AMPlusVersion(){}
	public AMPlusVersion(Identifier id, String name) {
		mId = id;
		mName = name;
	}
	public Identifier getId() {
		return mId;
	}

	public void setId(Identifier id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "AMPlusVersion" : "");

		super.serialize(serializer, includeNode);
		// The "Id" property carries no value; the identifier's properties written right after it
		// are what deserialize later reads from the "Id" node's list. With a null id the heading
		// is still written, with nothing after it.
		serializer.addProperty("Id",null);
		if(mId!=null)mId.serialize(serializer,false);
		serializer.addProperty("Name", mName);

		serializer.endData(includeNode);
	}
	
	@Override
	public void deserialize( ArrayList<SerializedNode> list) { 
		Iterator<SerializedNode> iter = list.iterator();
		while (iter.hasNext()) {
			SerializedNode node = iter.next();							
			// Each "Id" node replaces mId with a new Identifier; names other than "Id" and "Name"
			// are skipped.
			if (node.name.equals("Id")) {
				mId = new Identifier();				
				mId.deserialize(node.list);
                continue;
			}
			
			if(node.name.equals("Name")) {
				mName = node.value;
			}
		}
	}
	@Override
	public AMPlusVersion clone() {
		// Falls back to this instance if the copy cannot be completed
		AMPlusVersion amplusVersion = this;
		try {
			AMPlusVersion copy = (AMPlusVersion) super.clone();
			if(mId!=null) copy.setId(mId.clone());
			amplusVersion = copy;
		} catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return amplusVersion;
	}
}
