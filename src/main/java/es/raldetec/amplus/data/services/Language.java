/*
 * Describes one language by identifier, name, code and optional icon bitmap, and converts it to
 * and from the Serializer format with the icon carried as Base64 text. Cloning gives a copy that
 * has its own Identifier.
 */
package es.raldetec.amplus.data.services;

import android.graphics.Bitmap;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.utils.Util;

import java.util.ArrayList;

public class Language extends Serializable implements Cloneable {
	Identifier mId;
	String mName;
	Bitmap mIcon;
	String mCode;
	
	public Language(){
		
	}
	
	public Language(Identifier id, String name, String code, Bitmap icon){
		mId = id;
		mName = name;
		mIcon = icon;
		mCode = code;
	}
	
	public Identifier getId(){
		return mId;
	}
	
	public void setId(Identifier value){
		mId = value;
	}
	
	public String getName(){
		return mName;
	}
	
	public void setName(String value){
		mName = value;
	}
	
	public String getCode(){
		return mCode;
	}
	
	public void setCode(String value){
		mCode = value;
	}
	
	public Bitmap getIcon(){
		return mIcon;
	}
	
	public void setIcon(Bitmap value){
		mIcon = value;
	}
	
	@Override
	public void deserialize(ArrayList<SerializedNode> nodes){
		for (SerializedNode node : nodes){
			if (node.name.equals("Id")){
				mId = new Identifier();
				mId.deserialize(node.list);
			}else if (node.name.equals("Name")){
				mName = node.value;
			}else if (node.name.equals("Code")){
				mCode = node.value;
			}else if (node.name.equals("Base64Icon")){
				try{
					mIcon = Util.Base64ToBitmap(node.value);
				}catch (Exception ex){
					mIcon = null;
				}
			}
		}
	}
	
	@Override
	public void serialize(Serializer serializer, boolean isElementList){
		
		String tag = "";
		
		if (isElementList) tag = "Language";
		
		serializer.initData(tag);
		
		super.serialize(serializer, isElementList);
		
		serializer.addProperty("Id", null);
		if (mId != null) mId.serialize(serializer, false);
		serializer.addProperty("Name", mName);
		serializer.addProperty("Code", mCode);
		// The icon is written as PNG-compressed Base64; without an icon the property value is
		// null.
		serializer.addProperty("Base64Icon", mIcon != null ? Util.BitmapToBase64(mIcon, Bitmap.CompressFormat.PNG) : null);
		
		serializer.endData(isElementList);
	}
	
	@Override
	public Language clone(){
		Language instance = this;
		try {
			instance = (Language)super.clone();
			if (mId != null){
				instance.setId(mId.clone());
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return instance;
	}
}
