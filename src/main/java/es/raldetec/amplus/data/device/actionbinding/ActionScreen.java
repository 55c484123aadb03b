/*
 * One screen of the binding together with its controls. It is written as a name attribute plus a
 * "controls" property holding each ActionControl, and read back from "controls" nodes.
 */
package es.raldetec.amplus.data.device.actionbinding;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class ActionScreen implements ISerializable {

	String mName;
	ArrayList<ActionControl> mControls;
	
	public ActionScreen()
	{
		mControls = new ArrayList<ActionControl>();
	}
	
	public ActionScreen(String name, ArrayList<ActionControl> controls )
	{
		mName = name;
		mControls = controls;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}

	public ArrayList<ActionControl> getControls() {
		return mControls;
	}

	public void setControls(ArrayList<ActionControl> controls) {
		mControls = controls;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "screen" : "");
		{
			serializer.addAttribute("name", mName);
			serializer.addProperty("controls", null);
			for(ActionControl control : mControls)
			{
				control.serialize(serializer, true);
			}
		}
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {

		// The list is replaced once before the loop. Input without a "controls" node leaves it
		// empty, and several such nodes add to the same list.
		mControls = new ArrayList<ActionControl>();
		for (SerializedNode n : list)
		{
			if (n.name.equals("controls"))
			{
				for (SerializedNode node : n.list)
				{
					ActionControl control = new ActionControl();
					control.deserialize(node.list);
					// Applied after the control's own deserialize, so the node's name attribute
					// overrides a child "name" node.
					for (SerializerAttribute attr : node.attrs)
					{
						if (attr.getKey().equals("name"))
						{
							control.setName(attr.getValue());
						}
					}
					mControls.add(control);
				}
			}
		}
	}
	
}
