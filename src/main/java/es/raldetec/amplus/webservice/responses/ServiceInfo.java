/*
 * Describes one service by URL, namespace, contract name, name and description, and converts these
 * five strings to and from Serializer properties. It is used alone and also as the named child
 * written for each entry of the service list response.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class ServiceInfo implements ISerializable {

	String mUrl;		
	String mNamespace;	
	String mContractName;
	String mName;
	/**
	 * Set only through the five-argument constructor or deserialize, and written by serialize like
	 * the other fields.
	 */
	String mDescription;
	
	public ServiceInfo() {		
	}

	public ServiceInfo(String strUrl, String strNamespace,
			String strContractName, String strName,
			String strDescription) {			
		this.mUrl = strUrl;		
		this.mNamespace = strNamespace;
		this.mContractName = strContractName;
		this.mName = strName;
		this.mDescription = strDescription;
	}
	
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String strUrl) {
		this.mUrl = strUrl;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public void setNamespace(String strNamespace) {
		this.mNamespace = strNamespace;
	}

	public String getContractName() {
		return mContractName;
	}

	public void setContractName(String strContractName) {
		this.mContractName = strContractName;
	}

	public String getName() {
		return mName;
	}

	public void setName(String strname) {
		this.mName = strname;
	}
	
	

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"ServiceInfo":"");
		
		// Properties are written in alphabetical order of their names, not field order;
		// deserialize matches by name, so it does not depend on this order.
		serializer.addProperty("ContractName", mContractName);
		serializer.addProperty("Description", mDescription);
		serializer.addProperty("Name", mName);
		serializer.addProperty("Namespace", mNamespace);
		serializer.addProperty("URL", mUrl);
		
		serializer.endData(childElement);		
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{			
			// Names are compared exactly, so URL must be upper case; the exact match keeps Name
			// and Namespace apart.
			if(node.name.equals("URL"))				
				mUrl = node.value;
			else
			if(node.name.equals("Namespace"))				
				mNamespace = node.value;				
			else
			if(node.name.equals("ContractName"))				
				mContractName = node.value;				
			else
			if(node.name.equals("Name"))				
				mName = node.value;				
			else
			if(node.name.equals("Description"))				
				mDescription = node.value;				
					
		}			
	}
}
