/*
 * Validation settings for a field: whether a value is required, a format string, a maximum length
 * and a regular expression string. All four are written as text properties and parsed back by
 * name; unrecognized nodes are ignored.
 */
package es.raldetec.amplus.data.html;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class HTMLFieldValidation implements ISerializable {
	
	public HTMLFieldValidation()
	{
		super();
	}
	
	public HTMLFieldValidation( boolean required )
	{
		super();
		mRequired = required;
	}
	
	/**
	 * Defaults are not required, "STRING" format, maxLength 0 and an empty regex. deserialize
	 * leaves any setting that is absent from the input at its current value.
	 */
	boolean mRequired = false;
	String mFormat = "STRING";
	int mMaxLength = 0;
	String mRegex = "";
	
	public boolean getRequired() {
		return mRequired;
	}

	public void setRequired(boolean mRequired) {
		this.mRequired = mRequired;
	}

	public String getFormat() {
		return mFormat;
	}

	public void setFormat(String format) {
		this.mFormat = format;
	}

	public int getMaxLength() {
		return mMaxLength;
	}

	public void setMaxLength(int maxLength) {
		this.mMaxLength = maxLength;
	}

	public String getRegex() {
		return mRegex;
	}

	public void setRegex(String regex) {
		this.mRegex = regex;
	}

	@Override
	public void serialize(Serializer serializer, boolean inListElement) {
		serializer.initData( inListElement ? "validation" : "" );
		
		serializer.addProperty("required", String.valueOf(mRequired) );
		serializer.addProperty("format", mFormat);
		serializer.addProperty("maxLength", String.valueOf(mMaxLength));
		serializer.addProperty("regex", mRegex);
		
		serializer.endData(inListElement);
	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {
		
		for (SerializedNode node : list)
		{
			if (node.name.equals("required"))
				mRequired = Boolean.parseBoolean(node.value);
			else if (node.name.equals("format"))
				mFormat = node.value;
			else if (node.name.equals("maxLength"))
				mMaxLength = Integer.parseInt(node.value);
			else if (node.name.equals("regex"))
				mRegex = node.value;
		}
	}
}
