/*
 * Wraps an Entity so its rows can be written under a "DocumentElement" property and rebuilt from
 * it. When reading, each child node becomes one EntityRow whose table name is the node's name.
 * clone returns a copy that carries its own cloned entity.
 */
package es.raldetec.amplus.data.device;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.device.entity.Entity;
import es.raldetec.amplus.data.device.entity.EntityRow;

import java.util.ArrayList;

public class DataSerialized implements ISerializable, Cloneable {

	Entity mEntity;

	public DataSerialized() {
	}

	public DataSerialized(Entity entity) {
		mEntity = entity;
	}

	public Entity getEntity() {
		return mEntity;
	}

	public void setEntity(Entity entity) {
		mEntity = entity;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		// The node name keeps its trailing space as written.
		serializer.initData(includeNode ? "DataSerialized " : "");
		serializer.addProperty("DocumentElement", null, true);
		// A null entity or a null row list still writes the DocumentElement property, just with no
		// rows under it.
		if (mEntity != null && mEntity.getRows() != null ) {
			for (EntityRow row : mEntity.getRows())
			{
				row.serialize(serializer, true);
			}
		}
		serializer.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		for (SerializedNode node : list)
		{
			if (node.name.equals("DocumentElement"))
			{
				// Each DocumentElement node builds a new entity, replacing any entity built from
				// an earlier one.
				mEntity = new Entity();
				ArrayList<EntityRow> rows = new ArrayList<EntityRow>();
				for (SerializedNode n : node.list) {
					EntityRow row = new EntityRow();
					row.setTableName(n.name);
					row.deserialize(n.list);
					rows.add(row);
					// The name is reset for every row, so the entity ends up named after the table
					// of the last row. With no child nodes its name stays unset.
					mEntity.setName(row.getTableName());
				}
				mEntity.setRows(rows);
			}
		}
	}
	
	@Override
	public DataSerialized clone() throws CloneNotSupportedException
	{
		// Falls back to this instance if the copy cannot be completed
		DataSerialized clone = this;
        try {
        	 DataSerialized copy = (DataSerialized) super.clone();
        	 if (mEntity != null)
        	 {
        		 // super.clone copies fields shallowly, so the copy would share this entity. It
        		 // gets the result of Entity.clone instead.
        		 copy.setEntity(mEntity.clone());
        	 }
        	 clone = copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
		return clone; 
	}
}
