package es.raldetec.amplus.data.Serializer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NETSerializable {
	private final String SerializableExp = "_x003C_%s_x003E_k__BackingField";
	public boolean isNETSerializable = false;
	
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
			// Wraps the name in the backing-field template, e.g. "FirstName" becomes
			// "_x003C_FirstName_x003E_k__BackingField".
			result = String.format(SerializableExp,property);
		}
		
		return result;
	}
	
	protected String clearProperty(String property)
	{
		String result = property;
		
		// Builds a regex from the same template, capturing the word characters between the
		// markers; underscores count as word characters.
		String pattern = String.format(SerializableExp, "(\\w*)");
		Pattern patt = Pattern.compile(pattern);
		Matcher matcher = patt.matcher(result);
		
		// find() matches anywhere, so surrounding text is dropped and only the captured name is
		// returned; names without the markers come back unchanged.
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
