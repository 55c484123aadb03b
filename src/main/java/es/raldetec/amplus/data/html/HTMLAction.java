/*
 * Holds one UI action reference: a screen, an item, an event and an action string, plus an
 * optional list of string parameters. It writes this to, and reads it from, the shared Serializer
 * node format. serialize emits the four strings as properties and each parameter as a repeated
 * "params" property. deserialize walks a list of SerializedNode entries and assigns each field by
 * node name.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLAction implements ISerializable
{
	String mScreen;
	String mItem;
	String mEvent;
	String mAction;
	/**
	 * Stays null unless it is passed to the five-argument constructor or to setParams; serialize
	 * writes no params when it is null.
	 */
	ArrayList<String> mParams; 
	
	public HTMLAction()
	{
		super();
	}
	
	public HTMLAction(String screen, String item, String event, String action)
	{
		super();
		mScreen = screen;
		mItem = item;
		mEvent = event;
		mAction = action;
	}
	
	public HTMLAction(String screen, String item, String event, String action, ArrayList<String> params)
	{
		super();
		mScreen = screen;
		mItem = item;
		mEvent = event;
		mAction = action;
		mParams = params;
	}

	public String getScreen() {
		return mScreen;
	}

	public void setScreen(String screen) {
		this.mScreen = screen;
	}

	public String getItem() {
		return mItem;
	}

	public void setItem(String item) {
		this.mItem = item;
	}

	public String getEvent() {
		return mEvent;
	}

	public void setEvent(String event) {
		this.mEvent = event;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}
	
	public ArrayList<String> getParams() {
		return mParams;
	}

	public void setParams(ArrayList<String> mParams) {
		this.mParams = mParams;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		// The element is named "action" only when written as a list element; nested callers pass
		// false and get an empty name.
		serializer.initData( inListElement ? "action" : "" );
		serializer.addProperty("screen", mScreen);
		serializer.addProperty("item", mItem);
		serializer.addProperty("event", mEvent);
		serializer.addProperty("action", mAction);
		
		if (mParams != null )
		{
			for ( String param : mParams )
			{
				serializer.addProperty("params", param);
			}
		}
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		for (SerializedNode node : list) {
			if (node.name.equals("screen")) {
				mScreen = node.value;
			} else if (node.name.equals("item")) {
				mItem = node.value;
			} else if (node.name.equals("event")) {
				mEvent = node.value;
			} else if (node.name.equals("action")) {
				mAction = node.value;
			} else if (node.name.equals("params") && node.list != null && node.list.size() > 0) {
				mParams = new ArrayList<String>();
				for( SerializedNode param : node.list )
					mParams.add(param.name);
			}
		}
	}
}
