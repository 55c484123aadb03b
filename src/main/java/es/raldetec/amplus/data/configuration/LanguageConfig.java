/*
 * Describes one language's formatting settings (a date-time mask and pattern, a decimal separator
 * and pattern) plus optional key/value parameters, and converts them to and from Serializer nodes.
 * Scalar settings become plain child nodes, while each parameter becomes an empty param node that
 * carries its key and value as attributes.
 */
package es.raldetec.amplus.data.configuration;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class LanguageConfig implements ISerializable {

	/**
	 * -1 marks a language whose id was never set or read; the string defaults apply until a setter
	 * or deserialize replaces them.
	 */
	long mId = -1;
	String mName;
	
	String mDateTimeMask = "";
	String mDateTimeRegex = "";
	String mDecimalSeparator = ".";
	String mDecimalRegex = "";
	
	ArrayList<LanguageParam> mParams;
	
	public LanguageConfig() {
	}
	
	public LanguageConfig(long id, String name, String datetimeMask, String datetimeRegex, 
			String decimalSeparator, String decimalRegex, ArrayList<LanguageParam> lparams)
	{
		mId = id;
		mName = name;
		mDateTimeMask = datetimeMask;
		mDateTimeRegex = datetimeRegex;
		mDecimalSeparator = decimalSeparator;
		mDecimalRegex = decimalRegex;
		mParams = lparams;
	}
	
	public long getId()
	{
		return mId;
	}
	
	public void setId(long id)
	{
		mId = id;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public void setName(String value)
	{
		mName = value;
	}
	
	public String getDateTimeMask(){
		return mDateTimeMask;
	}
	
	public void setDateTimeMask(String value){
		mDateTimeMask = value;
	}
	
	public String getDateTimeRegex(){
		return mDateTimeRegex;
	}
	
	public void setDateTimeRegex(String value){
		mDateTimeRegex = value;
	}
	
	public ArrayList<LanguageParam> getParams() {
		return mParams;
	}
	
	public void setDecimalSeparator(String value) {
		mDecimalSeparator = value;
	}
	
	public String getDecimalSeparator() {
		return mDecimalSeparator;
	}
	
	public void setDecimalRegex(String value) {
		mDecimalRegex = value;
	}
	
	public String getDecimalRegex() {
		return mDecimalRegex;
	}
	
	public void setParams(ArrayList<LanguageParam> value) {
		mParams = value;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean addNode) {
		serializer.initData((addNode?"language":""));
		serializer.addProperty("id", String.valueOf(mId));
		serializer.addProperty("name", mName);
		serializer.addProperty("datetimeMask", mDateTimeMask);
		serializer.addProperty("datetimeRegex", mDateTimeRegex);
		serializer.addProperty("decimalSeparator", mDecimalSeparator);
		serializer.addProperty("decimalRegex", mDecimalRegex);
		if (mParams != null) {
			for (LanguageParam param : mParams)
			{
				// addAttribute targets the node just added, so both attributes go on this param
				// node.
				serializer.addProperty("param", null);
				serializer.addAttribute("value", param.getValue());
				serializer.addAttribute("key", param.getKey());
			}
		}
		serializer.endData(addNode);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> properties) {
		for (Serializer.SerializedNode node : properties)
		{
			if (node.name.equals("id"))
			{
				// A missing or empty id element arrives with a null value, and parseLong then
				// throws NumberFormatException.
				mId = Long.parseLong(node.value);
			}
			else if (node.name.equals("name"))
			{
				mName = node.value;	
			}
			else if (node.name.equals("datetimeMask"))
			{
				// An empty string written by serialize comes back from XML as an empty element
				// with a null value, so a field such as this one can become null after a round
				// trip.
				mDateTimeMask = node.value;	
			}
			else if (node.name.equals("datetimeRegex"))
			{
				mDateTimeRegex = node.value;	
			}
			else if (node.name.equals("decimalSeparator"))
			{
				mDecimalSeparator = node.value;	
			}
			else if (node.name.equals("decimalRegex"))
			{
				mDecimalRegex = node.value;	
			}
			else if(node.name.equals("param"))
			{
				// A param with no attributes is skipped. Otherwise the list is created on first
				// use and each call appends, so deserializing twice into one object duplicates
				// parameters. Attributes are matched by name, so their order does not matter and
				// unknown names are ignored.
				if(node.attrs.size()>0)
				{
					if(mParams==null)
						mParams = new ArrayList<LanguageParam>();
					LanguageParam param = new LanguageParam();
					for(SerializerAttribute attr : node.attrs){
						if(attr.getKey().equals("key"))
						{
							param.setKey(attr.getValue());
						}
						else if(attr.getKey().equals("value"))
						{
							param.setValue(attr.getValue());
						}
					}
					mParams.add(param);
				}
			}
		}
	}

}
