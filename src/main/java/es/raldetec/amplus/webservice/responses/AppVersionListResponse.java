/*
 * Carries a list of application versions and writes or reads it through the shared Serializer.
 * serialize opens an element, writes an empty appVersions property and then each version as a
 * named child, and deserialize rebuilds the list from the appVersions node.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.services.ApplicationVersion;

import java.util.ArrayList;

public class AppVersionListResponse implements ISerializable {
	
	ArrayList<ApplicationVersion> mAppVersions;
	
	public AppVersionListResponse() {
		this.mAppVersions = new ArrayList<ApplicationVersion>();
	}
	
	public AppVersionListResponse(ArrayList<ApplicationVersion> mAppVersions) {		
		this.mAppVersions = mAppVersions;
	}

	public ArrayList<ApplicationVersion> getAppVersions() {
		return mAppVersions;
	}

	public void setAppVersions(ArrayList<ApplicationVersion> mAppVersions) {
		this.mAppVersions = mAppVersions;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"AppVersionListResponse":"");
		
		serializer.addProperty("appVersions", null);			
		for(ApplicationVersion appVersion:mAppVersions)
			appVersion.serialize(serializer,true);
		
		serializer.endData(childElement);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{			
			if(node.name.equals("appVersions"))	{				
				// A fresh list replaces any earlier one, so without an appVersions node the
				// previous list stays, and a repeated node keeps only its own entries.
				mAppVersions = new ArrayList<ApplicationVersion>();
				for(Serializer.SerializedNode n:node.list)	{	
					ApplicationVersion appVersion = new ApplicationVersion();
					appVersion.deserialize(n.list);
					mAppVersions.add(appVersion);
				}
			}		
		}	
		
	}
}
