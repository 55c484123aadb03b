/*
 * Holds a named collection of EntityRow objects, writes them out through the Serializer and
 * deep-copies them on clone. Serialization opens an "Entity" node (or an unnamed one) and writes
 * each row with includeNode false, so each row adds its columns without its own table-named
 * wrapper. Several accessors tolerate a null row list: adding creates the list, while clearing,
 * lookup and size skip it.
 */
package es.raldetec.amplus.data.device.entity;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class Entity implements ISerializable, Cloneable{
	
	ArrayList<EntityRow> mRows;
	String mName;

	public Entity(){
		mRows = new ArrayList<EntityRow>();
	}

	public Entity(String name, ArrayList<EntityRow> rows){
		mRows = rows;
		mName = name;
	}
	
	public Entity(String name){
		mName = name;
		mRows = new ArrayList<EntityRow>();
	}
	
	public ArrayList<EntityRow> getRows() {
		return mRows;
	}

	public void setRows(ArrayList<EntityRow> rows) {
		this.mRows = rows;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
	
	public void addRow(EntityRow row) {
		if (mRows == null)
			mRows = new ArrayList<EntityRow>();
		mRows.add(row);
	}
	
	public void clearRows(){
        if (mRows != null)
		    mRows.clear();
	}
	
	public EntityRow getRowAt(int index){
		// With rows present, an out-of-range index throws from ArrayList.get; null is returned
		// only when the list itself is null.
		return mRows != null ? mRows.get(index) : null;
	}
	
	public int getRowsSize(int index){
		// Returns the total row count, or 0 when the list is null.
		return mRows != null ? mRows.size() : 0;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean includeNode) {

		serializer.initData(includeNode ? "Entity" : "");
		
		if (mRows != null){
			for(EntityRow row : mRows){
				row.serialize(serializer, false);
			}
		}
		
		serializer.endData(includeNode);
		
	}
	
	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		
	}
	
	@Override
	public Entity clone(){
		Entity entity = this;
		
		try {
			// super.clone copies fields shallowly, so the row list is then rebuilt from cloned
			// rows to keep the copy's rows independent of this entity's. Entity implements
			// Cloneable, so the catch branch, which would return this, is not reached.
			entity = (Entity) super.clone();
			
			ArrayList<EntityRow> rows = new ArrayList<EntityRow>();
			
			for(EntityRow row : mRows)
				rows.add(row.clone());
			
			entity.setRows(rows);
			
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}
