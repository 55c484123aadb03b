/*
 * Holds the list of screens for a data binding and converts it to and from the Serializer node
 * tree. Serializing writes a "screens" property and then each screen as its own node.
 * Deserializing walks the "screens" node and builds each screen from the child's sub-nodes and its
 * "name" attribute.
 */
package es.raldetec.amplus.data.device.databinding;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class DataBinding implements ISerializable{
	
	ArrayList<DataBindingScreen> mScreens;
	
	public DataBinding(){
		mScreens = new ArrayList<DataBindingScreen>();
	}
	
	public DataBinding(ArrayList<DataBindingScreen> screens){
		mScreens = screens;
	}

	public ArrayList<DataBindingScreen> getScreens() {
		return mScreens;
	}

	public void setScreens(ArrayList<DataBindingScreen> screens) {
		this.mScreens = screens;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		
		// With includeNode false an empty node name is passed, and the same flag goes to endData
		// so the opening and closing calls match.
		serializer.initData(includeNode ? "DataBinding" : "");
		
		serializer.addProperty("screens", null);
		
		for(DataBindingScreen screen : mScreens){
			screen.serialize(serializer, true);
		}
		
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {

		// Starts from a fresh list, so screens held before are dropped; if several "screens" nodes
		// are present, the children of all of them are appended.
		mScreens = new ArrayList<DataBindingScreen>();
		
		for(Serializer.SerializedNode node : nodes )
		{
			if (node.name.equals("screens"))
			{
				for (Serializer.SerializedNode n : node.list){
					
					DataBindingScreen screen = new DataBindingScreen();
					
					screen.deserialize(n.list);
					
					for (SerializerAttribute attr : n.attrs){
						if (attr.getKey().equals("name"))
							screen.setName(attr.getValue());
					}
					
					mScreens.add(screen);
				}
			}
		}
		
	}
	

}
