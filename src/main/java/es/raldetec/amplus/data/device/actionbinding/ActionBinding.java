/*
 * Root of the action binding tree: it writes a "screens" property followed by each ActionScreen.
 * Each screen in turn writes its controls, their events and those events' methods. Deserialize
 * reads the same shape back.
 */
package es.raldetec.amplus.data.device.actionbinding;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class ActionBinding implements ISerializable {

	ArrayList<ActionScreen> mScreens;
	
	public ActionBinding()
	{
		
	}
	
	public ActionBinding(ArrayList<ActionScreen> screens)
	{
		mScreens = screens;		
	}

	public ArrayList<ActionScreen> getScreens() {
		return mScreens;
	}

	public void setScreens(ArrayList<ActionScreen> screens) {
		mScreens = screens;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "ActionBinding" : "");
		{
			serializer.addProperty("screens", null);
			// Needs a non-null screen list, which the no-argument constructor leaves null until it
			// is set or deserialized.
			for (ActionScreen screen : mScreens ) {
				screen.serialize(serializer, true);
			}
		}
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		// The list is replaced up front, so input without a "screens" node yields an empty list.
		mScreens = new ArrayList<ActionScreen>();
		for (SerializedNode n : list)
		{
			if (n.name.equals("screens"))
			{
				for (SerializedNode node : n.list)
				{
					ActionScreen screen = new ActionScreen();
					// The screen reads its body first. A "name" attribute on the node is applied
					// afterwards, so it overrides any name found there.
					screen.deserialize(node.list);
					for (SerializerAttribute attr : node.attrs)
					{
						if (attr.getKey().equals("name"))
						{
							screen.setName(attr.getValue());
						}
					}
					mScreens.add(screen);
				}
			}
		}
	}
}
