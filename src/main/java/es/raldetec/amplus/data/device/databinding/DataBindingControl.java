/*
 * Represents a named control and its bound fields, and converts it to and from the Serializer node
 * tree. Serializing writes the name attribute, a "fields" property, then one "field" node per
 * field. Deserializing reads each field back from its node's attributes alone. The control's own
 * name is not read here; the caller sets it from the enclosing node, as DataBindingScreen does.
 */
package es.raldetec.amplus.data.device.databinding;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class DataBindingControl implements ISerializable{
	
	String mName;
	ArrayList<DataBindingField> mFields;
	
	public DataBindingControl(){
		mFields = new ArrayList<DataBindingField>();
	}
	
	public DataBindingControl(String name, ArrayList<DataBindingField> fields){
		mName = name;
		mFields = fields;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public ArrayList<DataBindingField> getFields() {
		return mFields;
	}

	public void setFields(ArrayList<DataBindingField> fields) {
		mFields = fields;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "control" : "");
		
		serializer.addAttribute("name", mName);
		
		serializer.addProperty("fields", null);
		
		for(DataBindingField field : mFields){
			field.serialize(serializer, true);
		}
		
		serializer.endData(includeNode);
	}
	
	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes){
		
		// Replaces the field list; nodes other than "fields" are ignored.
		mFields = new ArrayList<DataBindingField>();
		
		for(Serializer.SerializedNode node : nodes )
		{
			if (node.name.equals("fields"))
			{
				for (Serializer.SerializedNode n : node.list){
					DataBindingField field = new DataBindingField();
					
					for (SerializerAttribute attr : n.attrs){
						// Keys are matched exactly; unknown keys are skipped, and a missing key
						// leaves that property at its default (null, or 0 for order). The order
						// text goes through Integer.parseInt, so a non-integer value throws
						// NumberFormatException out of this method.
						if (attr.getKey().equals("name"))
							field.setName(attr.getValue());
						else if (attr.getKey().equals("entity"))
							field.setEntityName(attr.getValue());
						else if (attr.getKey().equals("rel"))
							field.setRel(attr.getValue());
						else if (attr.getKey().equals("order"))
							field.setOrder(Integer.parseInt(attr.getValue()));
						else if (attr.getKey().equals("type")){
							// Only the exact text "get" gives GET; any other value, such as "GET"
							// or "", gives SET.
							if (attr.getValue().equals("get"))
								field.setType(DataBindingField.DataBindingFieldType.GET);
							else
								field.setType(DataBindingField.DataBindingFieldType.SET);
						}
					}
					
					mFields.add(field);
				}
			}
		}
	}
}
