/*
 * Represents a named screen and its controls, sitting between DataBinding and DataBindingControl
 * in the Serializer tree. Serializing writes the name attribute, a "controls" property and one
 * "control" node per control. Deserializing builds each control from its child node's sub-nodes
 * and then sets its name from that node's "name" attribute. DataBinding sets the screen's own name
 * the same way.
 */
package es.raldetec.amplus.data.device.databinding;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class DataBindingScreen implements ISerializable {
	
	ArrayList<DataBindingControl> mControls;
	String mName;
	
	public DataBindingScreen(){
		mControls = new ArrayList<DataBindingControl>();
	}

	public DataBindingScreen(String name, ArrayList<DataBindingControl> controls){
		mName = name;
		mControls = controls;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public ArrayList<DataBindingControl> getControls() {
		return mControls;
	}

	public void setControls(ArrayList<DataBindingControl> controls) {
		mControls = controls;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		
		serializer.initData(includeNode ? "screen" : "");
		serializer.addAttribute("name", mName);
		
		serializer.addProperty("controls", null);
		
		for(DataBindingControl control : mControls){
			control.serialize(serializer, true);
		}
		
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {

		// Replaces the control list; nodes other than "controls" are ignored.
		mControls = new ArrayList<DataBindingControl>();
		
		for(Serializer.SerializedNode node : nodes )
		{
			if (node.name.equals("controls"))
			{
				for (Serializer.SerializedNode n : node.list){
					DataBindingControl control = new DataBindingControl();
					// The control's fields come from n.list, but its name lives in n.attrs, so it
					// is read separately below; if several name attributes exist, the last one
					// wins.
					control.deserialize(n.list);
					
					for (SerializerAttribute attr : n.attrs){
						if (attr.getKey().equals("name"))
							control.setName(attr.getValue());
					}
					mControls.add(control);
				}
			}
		}
	}
	
	
}
