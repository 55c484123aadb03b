/*
 * Links a language identifier to three Resource items (a language file, an app list file and a
 * login file) and converts them to and from the Serializer format under Spanish property names.
 * Each part is written as an empty property followed by the nested object's own output.
 * deserialize matches the same names in any order and creates a fresh object for each part it
 * finds.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;

public class LanguageResource extends Serializable {
	
	Identifier mIdLanguage;
	Resource mLanguageFile;
	Resource mAppListFile;
	Resource mLoginFile;
	
	public LanguageResource(){
		
	}
	
	public LanguageResource(Identifier idLanguage, Resource languageFile, Resource appListFile, Resource loginFile){
		mIdLanguage = idLanguage;
		mLanguageFile = languageFile;
		mAppListFile = appListFile;
		mLoginFile = loginFile;
	}
	
	public Identifier getIdLanguage(){
		return mIdLanguage;
	}
	
	public void setIdLanguage(Identifier value){
		mIdLanguage = value;
	}
	
	public Resource getLanguageFile(){
		return mLanguageFile;
	}
	
	public void setLanguageFile(Resource value){
		mLanguageFile = value;
	}
	
	public Resource getAppListFile(){
		return mAppListFile;
	}
	
	public void setAppListFile(Resource value){
		mAppListFile = value;
	}
	
	public Resource getLoginFile(){
		return mLoginFile;
	}
	
	public void setLoginFile(Resource value){
		mLoginFile = value;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean isElementList){
		// Only as an array item does the element get the ResourceIdioma tag; nested as a property
		// value, it has none.
		String tag = isElementList ? "ResourceIdioma" :"";
		
		serializer.initData(tag);
		
		super.serialize(serializer, isElementList);
		
		// Each value is written under the property name deserialize reads.
		serializer.addProperty("IdIdioma", null);
		// When a part is null, its property name is still written but nothing is nested under it.
		if (mIdLanguage != null) mIdLanguage.serialize(serializer, false);
		
		serializer.addProperty("ficheroIdioma", null);
		if (mLanguageFile != null) mLanguageFile.serialize(serializer, false);
		serializer.addProperty("listaApp", null);
		if (mAppListFile != null) mAppListFile.serialize(serializer, false);
		serializer.addProperty("login", null);
		if (mLoginFile != null) mLoginFile.serialize(serializer, false);
		
		serializer.endData(isElementList);
	}
	
	@Override
	public void deserialize(ArrayList<SerializedNode> nodes){
		for (SerializedNode node : nodes){
			// Parts whose names are absent from the nodes keep their current values, which are
			// null after the no-argument constructor.
			if (node.name.equals("ficheroIdioma")){
				mLanguageFile = new Resource();
				mLanguageFile.deserialize(node.list);
			}else if (node.name.equals("IdIdioma")){
				mIdLanguage = new Identifier();
				mIdLanguage.deserialize(node.list);
			}else if (node.name.equals("listaApp")){
				mAppListFile = new Resource();
				mAppListFile.deserialize(node.list);
			}else if(node.name.equals("login")){
				mLoginFile = new Resource();
				mLoginFile.deserialize(node.list);
			}
		}
	}

}
