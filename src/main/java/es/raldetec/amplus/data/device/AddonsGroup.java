/*
 * Holds a list of Addon entries and converts it to and from the serializer's node form. Each addon
 * is written as an "Addon" property followed by name, message and url attributes, and each
 * matching node is read back into a new Addon.
 */
package es.raldetec.amplus.data.device;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class AddonsGroup implements ISerializable {

	ArrayList<Addon> mAddons;
	
	public AddonsGroup()
	{
		mAddons = new ArrayList<Addon>();
	}
	
	public AddonsGroup(ArrayList<Addon> addons)
	{
		mAddons = addons;
	}

	public ArrayList<Addon> getAddons() {
		return mAddons;
	}

	public void setAddons(ArrayList<Addon> addons) {
		mAddons = addons;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "Addons" : "");
		{
			// A null or empty list writes no Addon entries, so only the enclosing data block is
			// emitted.
			if (mAddons != null && mAddons.size() > 0 )
			{
				for (Addon addon : mAddons)
				{
					serializer.addProperty("Addon",null);
					{
						serializer.addAttribute("name", addon.getName());
						serializer.addAttribute("message", addon.getMessage());
						serializer.addAttribute("url", addon.getUrl());
					}
				}
			}
		}
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		// Needs a non-null list, which the one-argument constructor does not guarantee. The list
		// is emptied first, so deserializing replaces earlier contents instead of appending to
		// them.
		mAddons.clear();
		for (SerializedNode node : list)
		{
			// Nodes with other names or with no attributes are skipped, and attributes with
			// unknown keys are ignored.
			if (node.name.equals("Addon") && node.attrs != null && node.attrs.size() > 0)
			{
				Addon addon = new Addon();
				for (SerializerAttribute attr : node.attrs)
				{
					if (attr.getKey().equals("name"))
					{
						addon.setName(attr.getValue());
					}
					else if (attr.getKey().equals("message"))
					{
						addon.setMessage(attr.getValue());
					}
					else if (attr.getKey().equals("url"))
					{
						addon.setUrl(attr.getValue());
					}
				}
				mAddons.add(addon);
			}
		}
	}
}
