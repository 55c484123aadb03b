package es.raldetec.amplus.data.Serializer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Serializable implements ISerializable {
	private Namespace mNamespace;
	private ArrayList<Namespace> mExtraNamespaces;
	private final String SerializableExp = "_x003C_%s_x003E_k__BackingField";
	public boolean isNETSerializable = false;
	
	public Serializable()
	{
		mExtraNamespaces = new ArrayList<Namespace>();
	}
	
	public void serialize(Serializer serializer, boolean writeObjectNode)
	{
		// The main namespace is optional; when set it becomes the serializer's prefix and is
		// declared as an xmlns attribute.
		if( mNamespace != null )
		{
			serializer.setNamespace(mNamespace.name);
			serializer.addAttribute(String.format("xmlns:%s", mNamespace.name), mNamespace.content);
		}
		
		if(mExtraNamespaces.size()>0)
		{
			// Extra namespaces are only declared as attributes, never made the active prefix, in
			// insertion order; duplicates are written twice.
			for (Namespace aux : mExtraNamespaces) {
				serializer.addAttribute(String.format("xmlns:%s", aux.name), aux.content);
			}
		}
	}
	
	/**
	 * Base implementation reads nothing; subclasses fill fields from the child nodes.
	 */
	public void deserialize(ArrayList<Serializer.SerializedNode> childNodes)
	{
		
	}
	
	public void setNamespace(String namespaceName, String contentUrl)
	{
		mNamespace = new Namespace(namespaceName, contentUrl);
	}
	
	public void setNamespace(Namespace namespace)
	{
		mNamespace = namespace;
	}

	public void addExtraNamespace(String namespaceName, String contentUrl)
	{
		mExtraNamespaces.add(new Namespace(namespaceName, contentUrl));
	}
	
	public void addExtraNamespace(Namespace namespace)
	{
		mExtraNamespaces.add(namespace);
	}
	
	/**
	 * Get the SerializeName property used by .NET for properties on serialization.
	 * Note, actually not needed unless you set the isNETSerializable property.
	 * 
	 * EJ.: In a .NET Object of class User with the properties FirstName and LastName. The data contract will
	 * be something similar to this:
	 * 
	 * <DataContract(Of User)(Name:="MyClass")>
  				Public Property FirstName As String
  				Public Property LastName As String
	 * 
	 * The object as it is sent is serialized like:
	 * 
	 * <User xmlns:i="http://www.w3.org/2001/XMLSchema-instance" xmlns="http://schemas.datacontract.org/2004/07/MyClass">
     *			<_x003C_FirstName_x003E_k__BackingField>#VALOR#</_x003C_FirstName_x003E_k__BackingField>
     *			<_x003C_LastName_x003E_k__BackingField>#VALOR#</_x003C_LastName_x003E_k__BackingField>
     * </User>
  	 *		  
	 * @param property Name of the element to write or to search
	 * @return The same same as the parameter directly if isNETSerialable is false, otherwise it
	 * return the .NET name for serialization.
	 */
	protected String getProperty(String property)
	{
		String result = property;
		
		if( isNETSerializable )
		{
			// Only applied when isNETSerializable is true; otherwise names are written as given.
			result = String.format(SerializableExp,property);
		}
		
		return result;
	}
	
	protected String clearProperty(String property)
	{
		String result = property;
		
		// Unlike getProperty, stripping runs regardless of isNETSerializable, so wrapped names are
		// always unwrapped on read.
		String pattern = String.format(SerializableExp, "(\\w*)");
		Pattern patt = Pattern.compile(pattern);
		Matcher matcher = patt.matcher(result);
		
		// If no match is found the input is returned as is.
		if( matcher.find() )
		{
			try{
				result = matcher.group(1);
			} catch(Exception e){
				
			}
		}
		return result;
	}

	
}
