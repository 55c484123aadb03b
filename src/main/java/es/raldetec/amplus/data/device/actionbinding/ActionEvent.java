/*
 * One event of a control and the methods it runs. It is written as a name attribute plus a
 * "methods" property holding each ActionMethod, and read back in the same shape.
 */
package es.raldetec.amplus.data.device.actionbinding;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class ActionEvent implements ISerializable {

	String mName;
	ArrayList<ActionMethod> mMethods;
	
	/**
	 * Leaves the method list null, so serialize needs methods set or deserialized first.
	 */
	public ActionEvent()
	{
		
	}
	
	public ActionEvent(String name, ArrayList<ActionMethod> methods )
	{
		mName = name;
		mMethods = methods;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}

	public ArrayList<ActionMethod> getMethods() {
		return mMethods;
	}

	public void setMethods(ArrayList<ActionMethod> methods) {
		mMethods = methods;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "event" : "");
		{
			serializer.addAttribute("name", mName);
			serializer.addProperty("methods", null);
			for (ActionMethod method : mMethods )
			{
				method.serialize(serializer, true);
			}
		}
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {

		for (SerializedNode n : list)
		{
			if (n.name.equals("name"))
			{
				mName = n.value;
			}
			else if (n.name.equals("methods"))
			{
				// A "methods" node replaces the list. Without one, the earlier list stays, which
				// is null for an event made by the no-argument constructor.
				mMethods = new ArrayList<ActionMethod>();
				for (SerializedNode node : n.list)
				{
					ActionMethod method = new ActionMethod();
					method.deserialize(node.list);
					// Applied after the method's own deserialize, so the node's name attribute
					// overrides a child "name" node.
					for (SerializerAttribute attr : node.attrs)
					{
						if (attr.getKey().equals("name"))
						{
							method.setName(attr.getValue());
						}
					}
					mMethods.add(method);
				}
			}
		}
	}
}
