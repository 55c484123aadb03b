/*
 * Wraps a list of HTMLAction objects so they serialize as one block. Each action is written under
 * an "actions" key followed by its own properties, and deserialize rebuilds the actions in order.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLActionBinding implements ISerializable {
	
	ArrayList<HTMLAction> mActions;
	
	public HTMLActionBinding()
	{
		super();
	}
	
	public HTMLActionBinding(ArrayList<HTMLAction> actions)
	{
		super();
		mActions = actions;
	}
	
	public ArrayList<HTMLAction> getActions() {
		return mActions;
	}

	public void setActions(ArrayList<HTMLAction> mActions) {
		this.mActions = mActions;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		serializer.initData( inListElement ? "actionBinding" : "");
		
		if (mActions != null) {
			for (HTMLAction action : mActions) {
				// The null-valued key comes before the action's properties, which are written with
				// inListElement false so no extra element name is added.
				serializer.addProperty("actions", null);
				action.serialize(serializer, false);
			}
		}
		
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		
		mActions = new ArrayList<HTMLAction>();
		
		// Every node becomes an action whatever its name, and node.list holds that action's
		// properties.
		for (SerializedNode node : list) {
			HTMLAction action = new HTMLAction();
			action.deserialize(node.list);
			mActions.add( action );
		}
	}
}
