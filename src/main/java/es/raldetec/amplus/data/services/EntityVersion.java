package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.device.DataSerialized;
import es.raldetec.amplus.data.device.entity.EntityRow;

import java.util.ArrayList;

/**
 * One version of an entity: its ids, columns, serialized data, schema and map, assembly and
 * download type.
 */
public class EntityVersion extends Serializable implements Cloneable{


	Identifier mIdEntity;
	String mName;
	Identifier mIdEntityVersion;
	int mNumber;
	Boolean mPublished;
	ArrayList<FieldVersion> mColumns;
	ArrayList<String> mXmlRowState;
	DataSerialized mXmlDataSerialized;
	String mXmlSchemaSerialized;
	String mXmlMapSerialized;
	Assembly mAssembly;
	String mTipoDesarga;
	String mFechaHora;

	public EntityVersion() {
		super();
		mColumns = new ArrayList<FieldVersion>();
		mXmlRowState = new ArrayList<String>();
	}

	/**
	 * @param identity
	 * @param name
	 * @param idEntityVersion
	 * @param number
	 * @param published
	 * @param columns
	 * @param xmlRowState
	 * @param xmlDataSerialized
	 * @param xmlSchemaSerialized
	 * @param xmlMapSerialized
	 * @param assembly
	 * @param tipoDescarga
	 */
	public EntityVersion( Identifier identity, String name,
			Identifier idEntityVersion, int number, Boolean published,
			ArrayList<FieldVersion> columns, ArrayList<String> xmlRowState,
			DataSerialized xmlDataSerialized, String xmlSchemaSerialized,
			String xmlMapSerialized, Assembly assembly, String tipoDescarga) {

		this.mIdEntity = identity;
		this.mName = name;
		this.mIdEntityVersion = idEntityVersion;
		this.mNumber = number;
		this.mPublished = published;
		this.mColumns = columns;
		this.mXmlRowState = xmlRowState;
		this.mXmlDataSerialized = xmlDataSerialized;
		this.mXmlSchemaSerialized = xmlSchemaSerialized;
		this.mXmlMapSerialized = xmlMapSerialized;
		this.mAssembly = assembly;
		this.mTipoDesarga = tipoDescarga;
	}

	/**
	 * @return the identity
	 */
	public Identifier getIdentity() {
		return mIdEntity;
	}

	/**
	 * @param identity the identity to set
	 */
	public void setIdentity( Identifier identity) {
		this.mIdEntity = identity;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * @return the idEntityVersion
	 */
	public Identifier getIdEntityVersion() {
		return mIdEntityVersion;
	}

	/**
	 * @param idEntityVersion the idEntityVersion to set
	 */
	public void setIdEntityVersion(Identifier idEntityVersion) {
		this.mIdEntityVersion = idEntityVersion;
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return mNumber;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(int number) {
		this.mNumber = number;
	}

	/**
	 * @return the published
	 */
	public Boolean getPublished() {
		return mPublished;
	}

	/**
	 * @param published the published to set
	 */
	public void setPublished(Boolean published) {
		this.mPublished = published;
	}

	/**
	 * @return the columns
	 */
	public ArrayList<FieldVersion> getColumns() {
		return mColumns;
	}

	/**
	 * @param columns the columns to set
	 */
	public void setColumns(ArrayList<FieldVersion> columns) {
		this.mColumns = columns;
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
	 * @return the xmlSchemaSerialized
	 */
	public String getXmlSchemaSerialized() {
		return mXmlSchemaSerialized;
	}

	/**
	 * @param xmlSchemaSerialized the xmlSchemaSerialized to set
	 */
	public void setXmlSchemaSerialized(String xmlSchemaSerialized) {
		this.mXmlSchemaSerialized = xmlSchemaSerialized;
	}

	/**
	 * @return the xmlMapSerialized
	 */
	public String getXmlMapSerialized() {
		return mXmlMapSerialized;
	}

	/**
	 * @param xmlMapSerialized the xmlMapSerialized to set
	 */
	public void setXmlMapSerialized(String xmlMapSerialized) {
		this.mXmlMapSerialized = xmlMapSerialized;
	}

	/**
	 * @return the assembly
	 */
	public Assembly getAssembly() {
		return mAssembly;
	}

	/**
	 * @param assembly the assembly to set
	 */
	public void setAssembly(Assembly assembly) {
		this.mAssembly = assembly;
	}

	/**
	 * @return the tipoDescarga
	 */
	public String getTipoDescarga() {
		return mTipoDesarga;
	}

	/**
	 * @param tipoDescarga the tipoDescarga to set
	 */
	public void setTipoDescarga(String tipoDescarga) {
		this.mTipoDesarga = tipoDescarga;
	}

	/**
	 * @return the fechaHora
	 */
	public String getFechaHora() {
		return mFechaHora;
	}

	/**
	 * @param fechaHora the fechaHora to set
	 */
	public void setFechaHora(String fechaHora) {
		this.mFechaHora = fechaHora;
	}

	/**
	 * Names are compared exactly, so case matters; a column with a null name throws.
	 */
	public boolean hasColumn(String name){
		for(FieldVersion fVer: mColumns){
			if(fVer.getName().equals(name)){
				return true;
			}
		}
		return false;
	}

	public boolean hasRows(){
		// True only when every link down to the row list exists and the list holds at least one
		// row.
		return mXmlDataSerialized != null && mXmlDataSerialized.getEntity() != null && mXmlDataSerialized.getEntity().getRows() != null && mXmlDataSerialized.getEntity().getRows().size() > 0;
	}

	public ArrayList<EntityRow> getRows(){
		// Returns null, not an empty list, when there are no rows.
		return hasRows()? mXmlDataSerialized.getEntity().getRows():null;
	}

	public int getRowsCount(){
		return hasRows()? mXmlDataSerialized.getEntity().getRows().size():0;
	}


	@Override
	public void serialize(Serializer ser, boolean includeNode) {
		ser.initData(includeNode?"EntityVersion":"");
		super.serialize(ser, includeNode);

		// Property names pass through getProperty, which deserialize undoes with clearProperty.
		ser.addProperty(getProperty("IdEntity"), null);
		if(mIdEntity!= null){
			mIdEntity.serialize(ser, false);
		}

		ser.addProperty(getProperty("Name"), mName);

		ser.addProperty(getProperty("Columns"), null);
		if(mColumns!= null){
			for(FieldVersion col: mColumns){
				col.serialize(ser, true);
			}
		}

		ser.addProperty(getProperty("IdEntityVersion"), null);
		if(mIdEntityVersion!= null){
			mIdEntityVersion.serialize(ser, false);
		}

		ser.addProperty(getProperty("Number"), String.valueOf(mNumber));
		// A null Published is written as the text "null", and that reads back as false.
		ser.addProperty(getProperty("Published"), String.valueOf(mPublished));

		//cambiamos el CDATA
		if(mXmlMapSerialized!= null){

			// The text is escaped and then wrapped in an escaped CDATA marker; newlines become
			// carriage-return entities. For example "<a>" is written as
			// "&lt;![CDATA[&lt;a&gt;]]&gt;".
			StringBuilder escapeted = new StringBuilder(mXmlMapSerialized.replace("<", "&lt;")
					.replace(">", "&gt;").replace("\n", "&#xD;"));
			escapeted.insert(0, "&lt;![CDATA[");
			escapeted.append("]]&gt;");
			// These two properties skip getProperty, so their names are written exactly as given.
			ser.addProperty("XmlMapSerialized", escapeted.toString().trim());
		}else{
			// A null map is still written, as an empty escaped CDATA block, so the element is
			// always there.
			ser.addProperty("XmlMapSerialized", "&lt;![CDATA[]]&gt;");

		}

		if(mXmlSchemaSerialized!= null){
			StringBuilder escapeted = new StringBuilder(mXmlSchemaSerialized.replace("<", "&lt;")
					.replace(">", "&gt;").replace("\n", "&#xD;"));
			escapeted.insert(0, "&lt;![CDATA[");
			escapeted.append("]]&gt;");
			ser.addProperty("XmlSchemaSerialized", escapeted.toString().trim());
		}else{
			ser.addProperty("XmlSchemaSerialized", "&lt;![CDATA[]]&gt;");
		}



		// The lowercase "assembly" must match what deserialize checks for.
		ser.addProperty(getProperty("assembly"), null);
		if(mAssembly!= null){
			mAssembly.serialize(ser, false);
		}

		// TipoDescarga is left out entirely when null, unlike the other fields.
		if(mTipoDesarga != null){
			ser.addProperty("TipoDescarga", mTipoDesarga);
		}

		ser.endData(includeNode);
	}
	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> node) {

		for(Serializer.SerializedNode nod: node){
			// XmlDataSerialized and XmlRowState are read here but never written by serialize.
			String name = clearProperty(nod.name);

			if(name.equals("IdEntity")){
				if(nod.list.size() > 0){
					mIdEntity =new Identifier();
					mIdEntity.deserialize(nod.list);
				}
			}else if(name.equals("IdEntityVersion")){
				if(nod.list.size() > 0){
					mIdEntityVersion =new Identifier();
					mIdEntityVersion.deserialize(nod.list);
				}
			}else if(name.equals("Name")){
				mName = nod.value;
			}else if(name.equals("Number")){
				mNumber = Integer.parseInt(nod.value);
			}else if(name.equals("Columns")){
				// A present Columns node replaces the existing list.
				mColumns = new ArrayList<FieldVersion>();
				for(Serializer.SerializedNode nod2: nod.list){
					FieldVersion newColumn = new FieldVersion();
					newColumn.deserialize(nod2.list);
					mColumns.add(newColumn);
				}
			}else if(name.equals("XmlDataSerialized")){
				if(nod.list.size() > 0){
					mXmlDataSerialized =  new DataSerialized();
					mXmlDataSerialized.deserialize(nod.list);
				}
			}else if(name.equals("XmlSchemaSerialized")){
				// Text read back without unescaping keeps the CDATA marker that serialize writes,
				// with its newlines as carriage returns; both are undone.
				mXmlSchemaSerialized = nod.value;
				if(mXmlSchemaSerialized != null && mXmlSchemaSerialized.startsWith("<![CDATA[") && mXmlSchemaSerialized.endsWith("]]>"))
					mXmlSchemaSerialized = mXmlSchemaSerialized.substring(9, mXmlSchemaSerialized.length() - 3).replace("\r", "\n");
			}else if(name.equals("XmlRowState")){
				mXmlRowState = new ArrayList<String>();
				for(Serializer.SerializedNode nod2: nod.list){
					if(nod2.name.equals("string")){
						mXmlRowState.add(nod2.value);
					}
				}
			}else if(name.equals("XmlMapSerialized")){
				mXmlMapSerialized = nod.value;
				if(mXmlMapSerialized != null && mXmlMapSerialized.startsWith("<![CDATA[") && mXmlMapSerialized.endsWith("]]>"))
					mXmlMapSerialized = mXmlMapSerialized.substring(9, mXmlMapSerialized.length() - 3).replace("\r", "\n");
			}else if(name.equals("Published")){
				// Any value other than "true", ignoring case, gives false.
				mPublished = Boolean.parseBoolean(nod.value);
			}else if(name.equals("assembly")){
				if(nod.list.size() > 0){
					mAssembly =  new Assembly();
					mAssembly.deserialize(nod.list);
				}
			}
			else if(name.equals("TipoDescarga")){
				mTipoDesarga = nod.value;
			}
		}

	}



	@Override
	public EntityVersion clone(){
		// If cloning fails, this same instance is returned.
		EntityVersion clon = this;
		try {
			// Shallow copy first; afterwards only the two identifiers and the data object get
			// their own copies.
			EntityVersion copy = (EntityVersion)super.clone();
			if(mIdEntity != null){
				copy.setIdentity(mIdEntity.clone());
			}
			if(mIdEntityVersion != null){
				copy.setIdEntityVersion(mIdEntityVersion.clone());
			}
			// mColumns, mXmlRowState and mAssembly are still shared with the original.
			if(mXmlDataSerialized != null){
				copy.setXmlDataSerialized(mXmlDataSerialized.clone());
			}
			clon = copy;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clon;
	}

}
