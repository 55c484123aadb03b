package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

/**
 * Device state sent with requests: storage, battery, time stamp, ICC, IMEI, memory and three
 * coordinates.
 */
public class DeviceInfo   extends Serializable{
	int mAlmacenamiento;
	int mBatery;
	String mFechaHora;
	String mICC;
	String mIMEI;
	long mMemory;
	double mXCoord;
	double mYCoord;
	double mZCoord;

	public DeviceInfo() {

	}
	/**
	 * @param almacenamiento
	 * @param batery
	 * @param fechaHora
	 * @param iMEI
	 * @param iCC
	 * @param memory
	 * @param xCoord
	 * @param yCoord
	 * @param zCoord
	 */
	public DeviceInfo(int almacenamiento, int batery, String fechaHora,
			String iMEI, String iCC, long memory, double xCoord,
			double yCoord, double zCoord) {

		this.mAlmacenamiento = almacenamiento;
		this.mBatery = batery;
		this.mFechaHora = fechaHora;
		this.mICC = iCC;
		this.mIMEI = iMEI;
		this.mMemory = memory;
		this.mXCoord = xCoord;
		this.mYCoord = yCoord;
		this.mZCoord = zCoord;
	}
	/**
	 * @return the almacenamiento
	 */
	public int getAlmacenamiento() {
		return mAlmacenamiento;
	}
	/**
	 * @param almacenamiento the almacenamiento to set
	 */
	public void setAlmacenamiento(int almacenamiento) {
		this.mAlmacenamiento = almacenamiento;
	}
	/**
	 * @return the batery
	 */
	public int getBatery() {
		return mBatery;
	}
	/**
	 * @param batery the batery to set
	 */
	public void setBatery(int batery) {
		this.mBatery = batery;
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
	 * @return the iCC
	 */
	public String getICC() {
		return mICC;
	}
	/**
	 * @param iCC the iCC to set
	 */
	public void setICC(String iCC) {
		this.mICC = iCC;
	}
	/**
	 * @return the iMEI
	 */
	public String getIMEI() {
		return mIMEI;
	}
	/**
	 * @param iMEI the iMEI to set
	 */
	public void setIMEI(String iMEI) {
		this.mIMEI = iMEI;
	}
	/**
	 * @return the memory
	 */
	public long getMemory() {
		return mMemory;
	}
	/**
	 * @param memory the memory to set
	 */
	public void setMemory(long memory) {
		this.mMemory = memory;
	}
	/**
	 * @return the xCoord
	 */
	public double getXCoord() {
		return mXCoord;
	}
	/**
	 * @param xCoord the xCoord to set
	 */
	public void setXCoord(double xCoord) {
		this.mXCoord = xCoord;
	}
	/**
	 * @return the yCoord
	 */
	public double getYCoord() {
		return mYCoord;
	}
	/**
	 * @param yCoord the yCoord to set
	 */
	public void setYCoord(double yCoord) {
		this.mYCoord = yCoord;
	}
	/**
	 * @return the zCoord
	 */
	public double getZCoord() {
		return mZCoord;
	}
	/**
	 * @param zCoord the zCoord to set
	 */
	public void setZCoord(double zCoord) {
		this.mZCoord = zCoord;
	}
	@Override
	public void serialize(Serializer ser, boolean includeNode) {
		// The node name here starts with a lowercase letter, unlike the other types.
		ser.initData(includeNode?"deviceInfo":"");
		super.serialize(ser, includeNode);

		// Numbers are written with String.valueOf, so deserialize must be able to parse that form
		// back.
		ser.addProperty("Almacenamiento",String.valueOf(mAlmacenamiento));
		ser.addProperty("Batery", String.valueOf(mBatery));
		ser.addProperty("FechaHora", mFechaHora);
		ser.addProperty("ICC", mICC);
		ser.addProperty("IMEI", mIMEI);
		ser.addProperty("Memory", String.valueOf(mMemory));
		// Coordinates use Double's text form, e.g. 1.5 becomes "1.5", which Double.parseDouble
		// reads back exactly.
		ser.addProperty("XCoord",String.valueOf(mXCoord));
		ser.addProperty("YCoord", String.valueOf(mYCoord));
		ser.addProperty("ZCoord", String.valueOf(mZCoord));

		ser.endData(includeNode);
	}
	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> node) {
		// Nodes whose names are not matched are skipped, and missing ones leave the field
		// unchanged.
		for(Serializer.SerializedNode nod: node){
			if(nod.name.equals("Almacenamiento")){
				// A blank or non-numeric value throws NumberFormatException and stops the rest of
				// the loop.
				mAlmacenamiento = Integer.parseInt(nod.value);
			}else if(nod.name.equals("Batery")){
				mBatery = Integer.parseInt(nod.value);
			}else if(nod.name.equals("FechaHora")){
				mFechaHora = nod.value;
			}else if(nod.name.equals("ICC")){
				mICC = nod.value;
			}else if(nod.name.equals("IMEI")){
				mIMEI = nod.value;
			}else if(nod.name.equals("Memory")){
				// Memory is a long, so values above Integer.MAX_VALUE are parsed without overflow.
				mMemory = Long.parseLong(nod.value);
			}else if(nod.name.equals("XCoord")){
				mXCoord = Double.parseDouble(nod.value);
			}else if(nod.name.equals("YCoord")){
				mYCoord = Double.parseDouble(nod.value);
			}else if(nod.name.equals("ZCoord")){
				mZCoord = Double.parseDouble(nod.value);
			}
		}
	}


}
