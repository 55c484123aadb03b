/*
 * Describes one field of an entity version (identifiers, name, title, type, length, flags,
 * channel, expression, default value and permission) and converts it to and from the Serializer
 * format. serialize writes the permission first as a one-item _policyList, then the identifiers
 * and the plain values as text. deserialize matches nodes by exact name and parses the text back
 * into numbers, flags and the channel code. The channel is kept as an int in memory and travels as
 * a name, through the two private conversion methods. Boolean flags are nullable objects, and
 * their is-getters read null as false.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;
import java.util.Iterator;

public class FieldVersion extends Serializable{
	Identifier mIdField;
	String mName;
	String mTitle;
	String mFieldType;
	Identifier mIdFieldVersion;
	int mLongitud;
	Boolean mRequired;
	Boolean mObligatory;
	Boolean mPK;
	/**
	 * Channel code from 1 to 5 in memory; the conversion methods map each code to its name.
	 */
	int mChannel;
	int mAutonumerico;
	Boolean mCalculado;
	String mExpresion;
	String mDefaultValue;
	/**
	 * Default permission for fields built with the no-argument constructor; the full constructor
	 * overwrites it with whatever it is given, null included.
	 */
	String mPermission = "ReadWrite";
	
	public FieldVersion(){
		
	}
	
	public FieldVersion(Identifier idField,String name,String title,String fieldType,Identifier idFieldVersion, int longitud,
			Boolean required, Boolean obligatory, Boolean pK, int channel, int autonumerico, Boolean calculado, String expresion,
			String defaultValue, String permission){
		mIdField = idField;
		mName = name;
		mTitle = title;
		mFieldType = fieldType;
		mIdFieldVersion = idFieldVersion;
		mLongitud = longitud;
		mRequired = required;
		mObligatory = obligatory;
		mPK = pK;
		mChannel = channel;
		mAutonumerico = autonumerico;
		mCalculado = calculado;
		mExpresion = expresion;
		mDefaultValue = defaultValue;
		mPermission = permission;
	}

	public Identifier getIdField() {
		return mIdField;
	}

	public void setIdField(Identifier idField) {
		this.mIdField = idField;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getFieldType() {
		return mFieldType;
	}

	public void setFieldType(String fieldType) {
		this.mFieldType = fieldType;
	}

	public Identifier getIdFieldVersion() {
		return mIdFieldVersion;
	}

	public void setIdFieldVersion(Identifier idFieldVersion) {
		this.mIdFieldVersion = idFieldVersion;
	}

	public int getLongitud() {
		return mLongitud;
	}

	public void setLongitud(int longitud) {
		this.mLongitud = longitud;
	}

	public boolean isRequired() {
		return mRequired != null && mRequired;
	}

	public void setRequired(boolean required) {
		this.mRequired = required;
	}

	public Boolean isObligatory() {
		return mObligatory != null && mObligatory;
	}

	public void setObligatory(boolean obligatory) {
		this.mObligatory = obligatory;
	}

	public boolean isPK() {
		return mPK != null && mPK;
	}

	public void setPK(Boolean pK) {
		this.mPK = pK;
	}

	public int getChannel() {
		return mChannel;
	}

	public void setChannel(int channel) {
		this.mChannel = channel;
	}

	public int getAutonumerico() {
		return mAutonumerico;
	}

	public void setAutonumerico(int autonumerico) {
		this.mAutonumerico = autonumerico;
	}

	public boolean isCalculado() {
		return mCalculado != null && mCalculado;
	}

	public void setCalculado(boolean calculado) {
		this.mCalculado = calculado;
	}

	public String getExpresion() {
		return mExpresion;
	}

	public void setExpresion(String expresion) {
		this.mExpresion = expresion;
	}

	public String getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(String defaulValue) {
		mDefaultValue = defaulValue;
	}

	public String getPermission() {
		return mPermission;
	}

	public void setPermission(String permission) {
		mPermission = permission;
	}

	/**
	 * Maps a channel name to its code. Any name other than the five known ones gives 5, the same
	 * as None. The match is case-sensitive, so wifi gives 5 rather than 3.
	 */
	private int convertChannelToInteger (String strChannel){
		int intChannel=5;
		if(strChannel.equals("GPRS")){
			intChannel=1;
		}else if(strChannel.equals("G3")){
			intChannel=2;
		}else if(strChannel.equals("WIFI")){
			intChannel=3;
		}else if(strChannel.equals("Wire")){
			intChannel=4;
		}else if(strChannel.equals("None")){
			intChannel=5;
		}

		return intChannel;
	}

	/**
	 * Inverse of convertChannelToInteger. Any code outside 1 to 5 gives None, so the default 0 is
	 * written as None and read back as 5.
	 */
	private String convertChannelToString (int intChannel){
		String strChannel="None";
		if(intChannel==1){
			strChannel="GPRS";
		}else if(intChannel==2){
			strChannel="G3";
		}else if(intChannel==3){
			strChannel="WIFI";
		}else if(intChannel==4){
			strChannel="Wire";
		}else if(intChannel==5){
			strChannel="None";
		}

		return strChannel;
	}

	
	@Override
	public void serialize(Serializer serializer, boolean isArrayItem) {
		String tag = "";
		
		if (isArrayItem) tag = "FieldVersion";
		
		serializer.initData(tag);
		
		super.serialize(serializer, isArrayItem);

		// Add Permission
		serializer.addProperty("_policyList", null);
		// The permission is wrapped in a PolicyInfo with a null first argument and written as the
		// single array item of _policyList.
		PolicyInfo policyInfo = new PolicyInfo(null, mPermission);
		policyInfo.serialize(serializer, true);
		
		serializer.addProperty("IdField", null);
		if (mIdField != null) mIdField.serialize(serializer, false);

		serializer.addProperty("Name", mName);
		serializer.addProperty("Title", mTitle);
		serializer.addProperty("fieldType", mFieldType);
		serializer.addProperty("Autonumerico", String.valueOf(mAutonumerico));
		// String.valueOf turns a null Boolean into the text null, which Boolean.parseBoolean reads
		// back as false. An unset Calculado, PK, obligatory or required flag therefore returns as
		// false.
		serializer.addProperty("Calculado", String.valueOf(mCalculado));
		serializer.addProperty("Channel", convertChannelToString(mChannel));
		serializer.addProperty("DefaultValue", mDefaultValue);
		serializer.addProperty("Expresion", mExpresion);
		
		serializer.addProperty("IdFieldVersion", null);
		if (mIdFieldVersion != null) mIdFieldVersion.serialize(serializer, false);
		
		serializer.addProperty("PK", String.valueOf(mPK));
		serializer.addProperty("longitud", String.valueOf(mLongitud));
		
		serializer.addProperty("obligatory", String.valueOf(mObligatory));
		serializer.addProperty("required", String.valueOf(mRequired));
		
		serializer.endData(isArrayItem);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> nodes) {
		for (SerializedNode node : nodes){
			// Names are matched exactly, case included, so they must agree with the names
			// serialize writes, such as fieldType and longitud in lower case.
			if (node.name.equals("IdField")){
				mIdField = new Identifier();
				mIdField.deserialize(node.list);
			}else if (node.name.equals("Name")){
				mName = node.value;
			}else if (node.name.equals("Title")){
				mTitle = node.value;
			}else if (node.name.equals("fieldType")){
				mFieldType = node.value;
			}else if (node.name.equals("IdFieldVersion")){
				mIdFieldVersion = new Identifier();
				mIdFieldVersion.deserialize(node.list);
			}else if (node.name.equals("longitud")){
				// Integer.parseInt throws NumberFormatException for empty or non-numeric text, and
				// the exception leaves deserialize partway through the node list.
				mLongitud = Integer.parseInt(node.value);
			}else if (node.name.equals("required")){
				mRequired = Boolean.parseBoolean(node.value);
			}else if (node.name.equals("obligatory")){
				mObligatory = Boolean.parseBoolean(node.value);
			}else if (node.name.equals("PK")){
				mPK = Boolean.parseBoolean(node.value);
			}else if (node.name.equals("Channel")){
				mChannel = convertChannelToInteger(node.value);
			}
			else if (node.name.equals("Autonumerico")){
				mAutonumerico = Integer.parseInt(node.value);
			}
			else if (node.name.equals("Calculado")){
				mCalculado = Boolean.parseBoolean(node.value);
			}
			else if (node.name.equals("Expresion")){
				mExpresion = node.value;
			}
			else if (node.name.equals("DefaultValue")){
				mDefaultValue = node.value;
			}
			else if (node.name.equals("_policyList")){
				// Only the first child of _policyList is read, and its PolicyInfo supplies the
				// permission; an empty list leaves the current permission unchanged.
				Iterator<SerializedNode> it = node.list.iterator();
				if( it.hasNext() ) {
					SerializedNode next = it.next();
					PolicyInfo policyInfo = new PolicyInfo();
					policyInfo.deserialize(next.list);
					mPermission = policyInfo.getPermiss();
				}
			}
		}
	}
}
