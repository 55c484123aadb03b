/*
 * Represents one table row as an ordered list of named text columns, with a table name and row id,
 * and converts it to and from the Serializer node format. Columns are keyed by name: adding or
 * setting an existing name updates that column in place rather than appending a duplicate.
 * Serializing encodes names with Util.putHexCode and rewrites slash-form date-time values into
 * .NET form. Deserializing decodes node names with Util.replaceHexCode and turns .NET date-time
 * strings into slash form.
 */
package es.raldetec.amplus.data.device.entity;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.utils.DateTime;
import es.raldetec.amplus.utils.Regex;
import es.raldetec.amplus.utils.Util;

import java.util.ArrayList;

public class EntityRow implements ISerializable, Cloneable{
	
	/**
	 * Matches digits in the shape yyyy-MM-ddTHH:mm:ss, with an optional fraction of one to three
	 * digits and a +hh:mm offset; an offset written with a minus sign does not match, so such a
	 * value is kept unchanged on reading.
	 */
	final String NET_DATETIME_REGEX = "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d{1,3}){0,1}\\+\\d{2}:\\d{2}";
	/**
	 * Matches two digits, two digits and four digits separated by slashes, then a space and
	 * HH:mm:ss.
	 */
	final String AMPLUS_DATETIME_REGEX = "\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2}";
	
	ArrayList<EntityColumn> mColumns;
	String mTableName;
	int mRowId;
	
	public EntityRow(){
		mColumns = new ArrayList<EntityColumn>();
	}

	public EntityRow(String tablename){
		mColumns = new ArrayList<EntityColumn>();
		mTableName = tablename;
		mRowId = 0;
	}

	public EntityRow(String tablename,int rowid){
		mColumns = new ArrayList<EntityColumn>();
		mTableName = tablename;
		mRowId = rowid;
	}

	public EntityRow(String tablename, ArrayList<EntityColumn> columns, int rowid){
		mTableName = tablename;
		mColumns = columns;
		mRowId = rowid; 
	}

	public String getTableName() {
		return mTableName;
	}

	public void setTableName(String name) {
		this.mTableName = name;
	}

	public ArrayList<EntityColumn> getColumns() {
		return mColumns;
	}

	public void setColumns(ArrayList<EntityColumn> columns) {
		this.mColumns = columns;
	}

	public int getRowId() {
		return mRowId;
	}

	public void setRowId(int rowId) {
		this.mRowId = rowId;
	}
	
	public void addColumn(EntityColumn column) {
		
		// This overload iterates mColumns without a null check, so it needs a non-null list,
		// unlike setColumnValue, which creates one.
		for(EntityColumn col : mColumns) {
			if (col.getName().equals(column.getName())) {
				// The existing column keeps its position; only its value is replaced.
				col.setValue(column.getValue());
				return;
			}
		}
		
		mColumns.add(column);
	}
	
	public void addColumn(String name, Object value) {
		EntityColumn col = new EntityColumn(name, value);
		
		addColumn(col);
	}
	
	public String getColumnValue(String columnName) {
		
		if (mColumns != null) {
			for(EntityColumn col : mColumns) {
				// Names are compared case-sensitively and the first match wins; null is returned
				// when the name is absent or the list is null.
				if (col.getName().equals(columnName))
					return col.getValue();
			}
		}
		
		return null;
	}

	public void setColumnValue(String columnName, String value) {
		
		if (mColumns != null) {
			for(EntityColumn col : mColumns) {
				if (col.getName().equals(columnName)) {
					col.setValue(value);
					return;
				}
			}
		} else { 
			mColumns = new ArrayList<EntityColumn>();
		}
	
		mColumns.add(new EntityColumn(columnName, value));
	}

	public void clearColumns(){
		if (mColumns != null)
			mColumns.clear();
	}
	
	public EntityColumn getColumnAt(int index){
		return mColumns != null ? mColumns.get(index) : null;
	}
	
	public int getColumnsSize(){
		return mColumns != null ? mColumns.size() : 0;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean includeNode) {

		// When includeNode is true the node is named after the table; Entity passes false, so its
		// rows are written without that wrapper.
		serializer.initData(includeNode ? mTableName : "", true);
		
		if (mColumns != null) {
			for(EntityColumn column : mColumns){
				
				// Null columns and null or empty values are skipped, so such a column is not
				// written and will be absent, not empty, after reading.
				if (column == null || column.getValue() == null || column.getValue().equals(""))
					continue;
				
				try {
					String col = Util.putHexCode(column.getName(), "$");
					
					// Only the written text takes the .NET style date; the row keeps its own value.
					String value = column.getValue();
					if (Regex.validate(AMPLUS_DATETIME_REGEX, value)){
						value = DateTime.getNETDateTime(value);
					}
					serializer.addProperty(col, String.valueOf(value), true);
					
				} catch (Exception e) {
					// A failure while writing one column is printed and only that column is lost;
					// the remaining columns are still written.
					e.printStackTrace();
				}
			}

		}
		
		serializer.endData(includeNode);
		
	}
	
	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes)
	{
		// Replaces any existing columns; each node becomes one column in node order.
		mColumns = new ArrayList<EntityColumn>();
		
		for (Serializer.SerializedNode node : nodes)
		{
			String name = Util.replaceHexCode(node.name);
			// A node without a value becomes an empty-string column.
			String value = node.value == null ? "" : node.value;
			
			if (Regex.validate(NET_DATETIME_REGEX, value))
				value = DateTime.getAMPlusDateTime(value);
			
			EntityColumn column = new EntityColumn(name, value);
			
			mColumns.add(column);
		}
	}
	
	@Override
	public EntityRow clone(){
		
		EntityRow row = this;
		
		try {
			// As in Entity.clone, the shallow copy gets a fresh list of cloned columns, so
			// changing a column in the copy leaves this row untouched.
			row = (EntityRow) super.clone();
			
			ArrayList<EntityColumn> cols = new ArrayList<EntityColumn>();
			
			for(EntityColumn col:mColumns)
				cols.add(col.clone());
			
			row.setColumns(cols);
			
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return row;
	}
	
	
}
