/*
 * Holds application settings (service URL, synchronization, two language codes, a device-info send
 * frequency and default credentials) and moves them to and from a Serializer tree. Saving runs
 * serialize into a fresh Serializer and writes its XML to a file. Loading parses XML, takes the
 * children of the root element and hands them to deserialize. Nested Synchronization and
 * Credentials objects write into a placeholder node that is added just before them, and are read
 * back from that node's child list.
 */
package es.raldetec.amplus.data.configuration;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.services.Credentials;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Configuration implements ISerializable, Cloneable {

	String mURLServices;
	Synchronization mSynchronization;
	String mCurrentLanguage;
	String mConfigLanguage;
	long mSendDeviceInfoFrequency;
	Credentials mDefaultCredentials;
	
	public Configuration() {
		
	}
	
	public Configuration(String urlServices, Synchronization synchronization,
			String currentLanguage, String configLanguage)
	{
		mURLServices = urlServices;
		mSynchronization = synchronization;
		mCurrentLanguage = currentLanguage;
		mConfigLanguage = configLanguage;
	}
	
	public Configuration(String urlServices, Synchronization synchronization,
			String currentLanguage, String configLanguage, Credentials defaultCredentials)
	{
		mURLServices = urlServices;
		mSynchronization = synchronization;
		mCurrentLanguage = currentLanguage;
		mConfigLanguage = configLanguage;
		mDefaultCredentials = defaultCredentials;
	}

	public String getURLServices() {
		return mURLServices;
	}

	public void setURLSevices(String value) {
		mURLServices = value;
	}

	public Synchronization getSynchronization() {
		return mSynchronization;
	}

	public void setSynchronization(Synchronization value) {
		mSynchronization = value;
	}

	public String getCurrentLanguage() {
		return mCurrentLanguage;
	}

	public void setCurrentLanguage(String value) {
		mCurrentLanguage = value;
	}

	public String getConfigLanguage() {
		return mConfigLanguage;
	}

	public void setConfigLanguage(String value) {
		mConfigLanguage = value;
	}
	
	public long getSendDeviceInfoFrequency()
	{
		return mSendDeviceInfoFrequency;
	}
	
	public void setSendDeviceInfoFrequency(long value)
	{
		mSendDeviceInfoFrequency = value;
	}
	
	public Credentials getDefaultCredentials(){
		return mDefaultCredentials;
	}
	
	public void setDefaultCredentials(Credentials credentials){
		mDefaultCredentials = credentials;
	}
	
	public void loadData(String configuration)
	{
		try {
			// The string is encoded as UTF-8, which is the encoding an XML parser assumes when the
			// document declares none.
			ByteArrayInputStream is = new ByteArrayInputStream(configuration.getBytes("UTF-8"));
			loadData(is);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void loadData(InputStream is)
	{
		Serializer configuration = new Serializer();
		configuration.fromXML(is);
		// Only the children of the root element are read, and the root's own name is not checked;
		// a stream that fails to parse yields an empty list, so no field changes.
		deserialize(configuration.getPropertyList());
	}
	
	public void saveData(File file)
	{
		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));
			Serializer data = new Serializer();
			serialize(data, true);
			String xmlConfig = data.toXML();
			out.write((xmlConfig));
			out.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void serialize(Serializer serializer, boolean addNode)
	{
		// With addNode true, initData pushes two lists (the outer list and the new Configuration
		// node's list), and endData(true) pops both; with false, only the caller's current node
		// gets a list, and a single pop balances it.
		serializer.initData((addNode?"Configuration":""));
		
		serializer.addProperty("URLServices", mURLServices);
		// The attribute goes on the URLServices node just added; deserialize ignores attributes.
		serializer.addAttribute("KEY", "VALOR");
		// Adds an empty Synchronization node. The nested serialize with addNode false opens this
		// node's own list, so its children go under it.
		serializer.addProperty("Synchronization", null);
		if(mSynchronization!=null)
		{
		    mSynchronization.serialize(serializer, false);
		}
		serializer.addProperty("CurrentLanguage", mCurrentLanguage);
		serializer.addProperty("ConfigLanguage", mConfigLanguage);
		serializer.addProperty("SendDeviceInfoFrequency", String.valueOf(mSendDeviceInfoFrequency));
		// This uses the same placeholder pattern as Synchronization; with null credentials the
		// node stays empty and is written as an empty element.
		serializer.addProperty("DefaultCredentials", null);
		if(mDefaultCredentials!=null)
		{
			mDefaultCredentials.serialize(serializer,false);
		}

		serializer.endData(addNode);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> properties)
	{
		for(Serializer.SerializedNode property : properties)
		{
			if(property.name.equals("URLServices"))
			{
				mURLServices = property.value;
			}
			else if(property.name.equals("Synchronization"))
			{
				// A new Synchronization is built even when the element is empty, in which case its
				// type stays null and its frequency 0.
				Synchronization synch = new Synchronization();
				synch.deserialize(property.list);
				mSynchronization = synch;
			}
			else if(property.name.equals("CurrentLanguage"))
			{
				mCurrentLanguage = property.value;
			}
			else if(property.name.equals("ConfigLanguage"))
			{
				mConfigLanguage = property.value;
			}
			else if(property.name.equals("SendDeviceInfoFrequency"))
			{
				// An empty element comes back with a null value, and parseLong then throws
				// NumberFormatException, which is not caught here.
				mSendDeviceInfoFrequency = Long.parseLong(property.value);
			}
			else if(property.name.equals("DefaultCredentials"))
			{
				// An empty DefaultCredentials element, as written for null credentials, has no
				// children, so the existing credentials are kept rather than replaced.
				if(property.list.size()>0)
				{
					mDefaultCredentials = new Credentials();
					mDefaultCredentials.deserialize(property.list);
				}
			}
		}
	}

	/*
	 * Clone the current configuration
	 * @return the cloned object
	 */
	@Override
	public Configuration clone(){
		Configuration clone = this;
        try {
			// super.clone copies fields shallowly; the strings can be shared because they are
			// immutable, but both nested objects are swapped for their own clones so that changes
			// to the copy stay out of the original.
			clone = (Configuration) super.clone();
			if(mSynchronization != null){
				clone.setSynchronization(mSynchronization.clone());
			}
			if(mDefaultCredentials != null){
				clone.setDefaultCredentials(mDefaultCredentials.clone());
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
        return clone;
	}
}
