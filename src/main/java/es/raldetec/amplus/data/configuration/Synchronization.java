/*
 * Holds a synchronization mode and frequency, writes them as Modo and Frequency child nodes, and
 * reads them back from nodes with those names.
 */
package es.raldetec.amplus.data.configuration;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class Synchronization implements ISerializable, Cloneable {

	public static enum SyncronizationType {
		Automatic,
		Manual
	}
	
	SyncronizationType mType;
	long mFrequency;
	
	public Synchronization() {
		
	}
	
	public Synchronization(SyncronizationType type, long Frequency)
	{
		mType = type;
		mFrequency = Frequency;
	}
	
	public SyncronizationType getType()
	{
		return mType;
	}
	
	public void setType(SyncronizationType value)
	{
		mType = value;
	}
	
	public long getFrequency()
	{
		return mFrequency;
	}
	
	public void setFrequency(long Frequency)
	{
		mFrequency = Frequency;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean addNode) {
		serializer.initData((addNode?"Synchronization":""));
		// Writes the enum constant name, Automatic or Manual, which deserialize matches back.
		serializer.addProperty("Modo", mType.toString());
		serializer.addProperty("Frequency", String.valueOf(mFrequency));
		serializer.endData(addNode);
	}

	
	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> properties) {
		for(Serializer.SerializedNode property : properties)
		{
			if(property.name.equals("Modo"))
			{
				// Only the exact text Automatic selects Automatic; any other value, a lowercase
				// one included, gives Manual, and a null value throws NullPointerException.
				if(property.value.equals("Automatic"))
				{
					mType = SyncronizationType.Automatic;
				}
				else{
					mType = SyncronizationType.Manual;
				}
			}
			else if(property.name.equals("Frequency"))
			{
				mFrequency = Long.parseLong(property.value);
			}
		}
	}
	
	@Override
	public Synchronization clone(){
		Synchronization clone = this;
        try {
			// Both fields are an enum and a primitive, so the shallow copy made by super.clone
			// shares nothing that can change.
			clone = (Synchronization) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
        return clone;
	}
}
