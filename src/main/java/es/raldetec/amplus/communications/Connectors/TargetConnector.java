/*
 * Holds a target address and relative path in mutable fields, with plain getters and setters that
 * do no validation.
 */
package es.raldetec.amplus.communications.Connectors;

public class TargetConnector 
{
	/**
	 * Both fields are package-private and start as null until their setters run.
	 */
	String mAddress;
	String mRelativePath;
	
	public String getAddres()
	{
		return this.mAddress;
	}
	public void setAddress(String address)
	{
		this.mAddress = address;
	}
	public String getRelativePath()
	{
		return this.mRelativePath;
	}
	public void setRelativePath(String relativePath)
	{
		this.mRelativePath = relativePath;
	}
}
