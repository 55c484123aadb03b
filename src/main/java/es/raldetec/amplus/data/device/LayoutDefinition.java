/*
 * Keeps the screens of a layout and converts them to and from serializer nodes. Each screen is
 * written as a "screen" property under "screens" whose value is its layout text. It carries a name
 * attribute, plus a main attribute only when true. Reading back rebuilds each layout string by
 * passing the screen node through a fresh Serializer and taking its XML.
 */
package es.raldetec.amplus.data.device;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class LayoutDefinition implements ISerializable {

	ArrayList<LayoutScreen> mScreens;
	
	public LayoutDefinition()
	{
		mScreens = new ArrayList<LayoutScreen>();
	}
	
	public LayoutDefinition(ArrayList<LayoutScreen> screens)
	{
		mScreens = screens;
	}

	public ArrayList<LayoutScreen> getScreens() {
		return mScreens;
	}

	public void setScreens(ArrayList<LayoutScreen> screens) {
		mScreens = screens;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "LayoutDefinition" : "");
		{
			serializer.addProperty("screens", null);
			{
				for (LayoutScreen screen : mScreens)
				{
					serializer.initData("");
					serializer.addProperty("screen", screen.getLayout());
					serializer.addAttribute("name", screen.getName());
					if (screen.isMain()) {
						serializer.addAttribute("main", "true");
					}
					serializer.endData(false);
				}
			}
		}
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		for (SerializedNode n : list)
		{
			if (n.name.equals("screens"))
			{
				// A later "screens" node replaces the screens gathered from an earlier one.
				mScreens = new ArrayList<LayoutScreen>();
				for (SerializedNode node : n.list)
				{
					if (node.name.equals("screen"))
					{
						LayoutScreen screen = new LayoutScreen();
						for (SerializerAttribute attr : node.attrs)
						{
							if (attr.getKey().equals("name"))
							{
								screen.setName(attr.getValue());
							}
							else if (attr.getKey().equals("main"))
							{
								// A missing main attribute leaves the default false, and any value
								// other than "true" (case ignored) parses as false.
								screen.isMain(Boolean.parseBoolean(attr.getValue()));
							}
						}
						Serializer ser = new Serializer();
						// Changes the caller's node itself, clearing its name before it is
						// rendered, so the node is left without its "screen" name afterwards.
						node.name = null;
						ser.setData(node);
						screen.setLayout(ser.toXML());
						mScreens.add(screen);
					}
				}
			}
		}
	}
}
