/*
 * One method call with its ordered string parameters. Each parameter is written as a "param" entry
 * under "params" and read back from that node's children in the same order.
 */
package es.raldetec.amplus.data.device.actionbinding;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class ActionMethod implements ISerializable {

	String mName;
	ArrayList<String> mParams;
	
	public ActionMethod()
	{
		mParams = new ArrayList<String>();
	}
	
	public ActionMethod(String name, ArrayList<String> params )
	{
		mName = name;
		mParams = params;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}

	public ArrayList<String> getParams() {
		return mParams;
	}

	public void setParams(ArrayList<String> params) {
		mParams = params;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "method" : "");
		{
			serializer.addAttribute("name", mName);
			serializer.addProperty("params", null);
			for (String param : mParams )
			{
				// Each parameter gets its own unnamed data block around its param property.
				serializer.initData("");
				serializer.addProperty("param", param);
				serializer.endData(false);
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
			else if (n.name.equals("params"))
			{
				// A "params" node replaces the list. If none is present, a fresh method keeps its
				// empty list.
				mParams = new ArrayList<String>();
				for (SerializedNode node : n.list)
				{
					// Only each child's value is kept and child names are not checked, so any
					// child of "params" counts as a parameter.
					mParams.add(node.value);
				}
			}
		}
	}
	
}
