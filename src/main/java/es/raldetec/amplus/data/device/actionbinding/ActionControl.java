/*
 * One control of a screen together with its events. Serialize writes a name attribute and an
 * "events" property holding each ActionEvent. Deserialize takes the name from a child "name" node,
 * and ActionScreen later applies the node's name attribute over it.
 */
package es.raldetec.amplus.data.device.actionbinding;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class ActionControl implements ISerializable {

	String mName;
	ArrayList<ActionEvent> mEvents;
	
	public ActionControl()
	{
		// Starts with an empty event list, so a fresh control can be serialized before any events
		// are added.
		mEvents = new ArrayList<ActionEvent>();
	}
	
	public ActionControl(String name, String action, ArrayList<ActionEvent> events )
	{
		mName = name;
		mEvents = events;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}

	public ArrayList<ActionEvent> getEvents() {
		return mEvents;
	}

	public void setEvents(ArrayList<ActionEvent> events) {
		mEvents = events;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "control" : "");
		{
			serializer.addAttribute("name", mName);
			serializer.addProperty("events", null);
			for (ActionEvent event : mEvents )
			{
				event.serialize(serializer, true);
			}
		}
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {

		// Child nodes other than "name" and "events" are ignored.
		for (SerializedNode n : list)
		{
			if (n.name.equals("name"))
			{
				mName = n.value;
			}
			else if (n.name.equals("events"))
			{
				// Each "events" node starts a new list, so only the last one's events remain.
				// Without one, the list from the constructor is kept.
				mEvents = new ArrayList<ActionEvent>();
				for (SerializedNode node : n.list)
				{
					ActionEvent event = new ActionEvent();
					// The name attribute is applied after the event's own deserialize, so it
					// overrides a child "name" node.
					event.deserialize(node.list);
					for (SerializerAttribute attr : node.attrs)
					{
						if (attr.getKey().equals("name"))
						{
							event.setName(attr.getValue());
						}
					}
					mEvents.add(event);
				}
			}
		}
	}
	
}
