/*
 * Carries one token string, set through setToken or read back by deserialize from a token node,
 * and written by serialize as the token property.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class IssueResponse implements ISerializable {
	
	String mToken;		
	
	public IssueResponse() {		
	}
	
	public String getToken() {
		return mToken;
	}

	public void setToken(String strToken) {
		this.mToken = strToken;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"IssueResponse":"");
		
		serializer.addProperty("token", mToken);
		
		serializer.endData(childElement);
		
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{			
			// Other node names are ignored; with no token node the token keeps its previous value,
			// which is null on a new instance.
			if(node.name.equals("token"))	{				
				mToken = node.value;				
			}
		}			
	}

}
