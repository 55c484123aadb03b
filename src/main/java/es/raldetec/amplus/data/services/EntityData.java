/*
 * Carries a serialized data payload and a list of row-state strings to and from the Serializer's
 * node form. serialize writes the payload's fields directly under XmlDataSerialized and each row
 * state as a string child under XmlRowState; deserialize reads both back by name.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.device.DataSerialized;

import java.util.ArrayList;

public class EntityData extends Serializable{


	DataSerialized mXmlDataSerialized;
	ArrayList<String> mXmlRowState;

	/**
	 * @param xmlDataSerialized
	 * @param xmlRowState
	 */
	public EntityData( DataSerialized xmlDataSerialized,
			ArrayList<String> xmlRowState) {
		super();
		this.mXmlDataSerialized = xmlDataSerialized;
		this.mXmlRowState = xmlRowState;
	}

	/**
	 * Unlike the other constructor, this one gives an empty row-state list and leaves the payload
	 * null.
	 */
	public EntityData() {
		super();
		mXmlRowState = new ArrayList<String>();
	}

	/**
	 * @return the xmlDataSerialized
	 */
	public DataSerialized getXmlDataSerialized() {
		return mXmlDataSerialized;
	}

	/**
	 * @param xmlDataSerialized the xmlDataSerialized to set
	 */
	public void setXmlDataSerialized(DataSerialized xmlDataSerialized) {
		this.mXmlDataSerialized = xmlDataSerialized;
	}

	/**
	 * @return the xmlRowState
	 */
	public ArrayList<String> getXmlRowState() {
		return mXmlRowState;
	}

	/**
	 * @param xmlRowState the xmlRowState to set
	 */
	public void setXmlRowState(ArrayList<String> xmlRowState) {
		this.mXmlRowState = xmlRowState;
	}

	@Override
	public void serialize(Serializer ser, boolean includeNode) {
		ser.initData(includeNode?"EntityData":"");
		super.serialize(ser, includeNode);

		ser.addProperty("XmlDataSerialized", null);
		if(mXmlDataSerialized != null){
			mXmlDataSerialized.serialize(ser, false);
		}

		ser.addProperty("XmlRowState", null);
		if(mXmlRowState != null){
			for(String row: mXmlRowState){
				// Each row opens its own data block holding one string property, with the b prefix
				// declared and applied before endData(false) closes it.
				ser.initData("");
				ser.addProperty("string", row);
				ser.addAttribute("xmlns:b", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
				ser.setNamespace("b");
				ser.endData(false);
			}
		}


		ser.endData(includeNode);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> node) {

		for(Serializer.SerializedNode nod: node){
			// Names are compared as written, without clearProperty.
			if(nod.name.equals("XmlDataSerialized")){
				// An empty XmlDataSerialized node leaves the payload as it was, which is null
				// after the default constructor.
				if(nod.list.size() > 0){
					mXmlDataSerialized =  new DataSerialized();
					mXmlDataSerialized.deserialize(nod.list);
				}
			}else if(nod.name.equals("XmlRowState")){
				mXmlRowState = new ArrayList<String>();
				for(Serializer.SerializedNode nod2: nod.list){
					// Only children named exactly string are kept; the list is rebuilt from
					// scratch, and any other children of XmlRowState are skipped.
					if(nod2.name.equals("string")){
						mXmlRowState.add(nod2.value);
					}
				}
			}
		}
	}




}
