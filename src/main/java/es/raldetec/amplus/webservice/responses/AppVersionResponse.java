/*
 * Wraps a single application version for the Serializer. serialize writes an empty appVersion
 * property followed by the version's own fields, and deserialize rebuilds the version from the
 * appVersion node's child list.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.services.ApplicationVersion;

import java.util.ArrayList;

public class AppVersionResponse implements ISerializable{
	
	ApplicationVersion mAppVersion;
	
	public AppVersionResponse() {		
	}
	
	public AppVersionResponse(			
			ApplicationVersion mAppVersion) {
		this.mAppVersion = mAppVersion;
	}

	public ApplicationVersion getAppVersion() {
		return mAppVersion;
	}

	public void setAppVersion(ApplicationVersion mAppVersion) {
		this.mAppVersion = mAppVersion;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)? "AppVersionResponse":"");
		
		serializer.addProperty("appVersion", null);		
		// A null version still writes the empty appVersion property; only its fields are skipped.
		if(mAppVersion != null)
			mAppVersion.serialize(serializer, false);
		
		serializer.endData(childElement);		
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{			
			if(node.name.equals("appVersion"))	{				
				// Each appVersion node creates a new object, so the last one wins; without such a
				// node the field keeps its value.
				mAppVersion = new ApplicationVersion();
				mAppVersion.deserialize(node.list);				
			}			
		}			
	}	
}
