/*
 * Holds a fault code and fault text and maps them to the faultcode and faultstring properties in
 * both directions through the Serializer.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class Fault implements ISerializable {
	
	String mFaultCode;
	String mFaultString;
	
	public Fault() {		
	}
	
	public Fault(String faultCode, String faultString) {
		this.mFaultCode = faultCode;
		this.mFaultString = faultString;
	}	
	
	public String getFaultCode() {
		return mFaultCode;
	}

	public void setFaultCode(String faultCode) {
		this.mFaultCode = faultCode;
	}

	public String getFaultString() {
		return mFaultString;
	}

	public void setFaultString(String faultString) {
		this.mFaultString = faultString;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"Fault":"");
		
		// The property names are lower case here and must match exactly in deserialize, since it
		// compares them with equals.
		serializer.addProperty("faultcode", mFaultCode);
		serializer.addProperty("faultstring", mFaultString);
		
		serializer.endData(childElement);		
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		// Unknown node names are ignored and a repeated name overwrites the earlier value; fields
		// with no matching node keep what they had.
		for(Serializer.SerializedNode node:nodes)	{			
			if(node.name.equals("faultcode"))				
				mFaultCode = node.value;
			else			
			if(node.name.equals("faultstring"))				
				mFaultString = node.value;			
		}			
		
	}
}
