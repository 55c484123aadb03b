/*
 * Describes an application layout (identifier, language, version, a date-time string, target
 * platforms, width and height resolution and a layout definition) and turns it into Serializer
 * properties and back. Nested objects are written as a null-valued heading property followed by
 * their own properties, and deserialize rebuilds each one from the matching node's child list.
 * clone gives the copy its own identifier, language and version; the other references are those
 * super.clone() returns.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.device.LayoutDefinition;

import java.util.ArrayList;
import java.util.Iterator;

public class AppLayout extends Serializable implements Cloneable {
	/**
	 * Resolutions default to 0 and are written as decimal strings.
	 */
	int mWidthRes = 0;
	int mHeightRes = 0;
	Identifier mId;
	Language mLanguage;
	AMPlusVersion mAMPlusVersion;
	String mFechaHora;
	ArrayList<Platform> mPlatforms;
	LayoutDefinition mLayoutDefinition;

	public AppLayout(){}
	public AppLayout(Identifier id, Language language, AMPlusVersion aMPlusVersion, String fechaHora, ArrayList<Platform> platforms, int widthRes, int heightRes, LayoutDefinition layoutDefinition) {
		super();
		this.mId = id;
		this.mLanguage = language;
		this.mAMPlusVersion = aMPlusVersion;
		this.mFechaHora = fechaHora;
		this.mPlatforms = platforms;
		this.mWidthRes = widthRes;
		this.mHeightRes = heightRes;
		this.mLayoutDefinition = layoutDefinition;
	}

	public Identifier getId() {
		return mId;
	}


	public void setId(Identifier id) {
		this.mId = id;
	}

	public Language getLanguage() {
		return mLanguage;
	}

	public void setLanguage(Language language) {
		this.mLanguage = language;
	}

	public AMPlusVersion getAMPlusVersion() {
		return mAMPlusVersion;
	}

	public void setAMPlusVersion(AMPlusVersion amplusVersion) {
		mAMPlusVersion = amplusVersion;
	}

	public String getFechaHora() {
		return mFechaHora;
	}


	public void setFechaHora(String fechaHora) {
		mFechaHora = fechaHora;
	}


	public ArrayList<Platform> getPlatforms(){
		return mPlatforms;
	}

	public void setPlatforms(ArrayList<Platform> platforms) {
		mPlatforms = platforms;
	}

	public int getWidthRes() {
		return mWidthRes;
	}

	public void setWidthRes(int m_widthRes) {
		this.mWidthRes = m_widthRes;
	}

	public int getHeightRes() {
		return mHeightRes;
	}

	public void setHeightRes(int m_heightRes) {
		this.mHeightRes = m_heightRes;
	}

	public LayoutDefinition getLayouDefinition() {
		return mLayoutDefinition;
	}

	public void setLayoutDefinition(LayoutDefinition m_layout_definition) {
		this.mLayoutDefinition = m_layout_definition;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "AppLayout" : "");
		super.serialize(serializer, includeNode);
		serializer.addProperty("Id",null);
		if(mId!=null) mId.serialize(serializer, false);
		serializer.addProperty("language",null);
		// A missing language is replaced by a default Language and kept on this object, so after
		// any serialize call mLanguage is non-null.
		if (mLanguage == null) mLanguage = new Language();
		mLanguage.serialize(serializer, false);
		serializer.addProperty("AMPlusVersion",null);
		if(mAMPlusVersion!=null)mAMPlusVersion.serialize(serializer, false);
		serializer.addProperty("FechaHora", mFechaHora);
		serializer.addProperty("Platforms",null);
		// A null platform list is likewise replaced by an empty list here; each platform is
		// written as its own "Platform" element.
		if (mPlatforms == null) mPlatforms = new ArrayList<Platform>();
		for ( Platform platform : mPlatforms){
			// deserialize reads one Platform from each child node's list, ignoring the child's
			// name.
			platform.serialize(serializer,true);
		}
		serializer.addProperty("WidthRes", String.valueOf(mWidthRes));
		serializer.addProperty("HeightRes", String.valueOf(mHeightRes));
		serializer.addProperty("LayoutDefinition",null);
		if(mLayoutDefinition!=null)mLayoutDefinition.serialize(serializer,false);
		serializer.endData(includeNode);	
	}

	/**
	 * Fields whose name does not appear in the list keep their current values; each nested node
	 * builds a fresh object.
	 */
	@Override
	public void deserialize( ArrayList<SerializedNode> list) {
		Iterator<SerializedNode> iter = list.iterator();
		while (iter.hasNext()) {
			SerializedNode node = iter.next();							
			if (node.name.equals("Id")) {
				mId = new Identifier();				
				mId.deserialize(node.list);
				continue;
			}

			if (node.name.equals("language")) {
				mLanguage = new Language();
				mLanguage.deserialize(node.list);
				continue;
			}

			if (node.name.equals("AMPlusVersion")) {
				mAMPlusVersion = new AMPlusVersion();
				mAMPlusVersion.deserialize(node.list);
				continue;
			}

			if(node.name.equals("FechaHora")) {
				mFechaHora = node.value;
				continue;
			}
			// The list is replaced, not merged: an empty "Platforms" node leaves an empty list,
			// and e.g. three children give three Platform objects in their order.
			if(node.name.equals("Platforms")) {
				mPlatforms = new ArrayList<Platform>();
				Iterator<SerializedNode> it = node.list.iterator();
				while (it.hasNext()) {
					SerializedNode p = it.next();
					Platform dato = new Platform();
					dato.deserialize(p.list);
					mPlatforms.add(dato);
				}
				continue;
			}
			if(node.name.equals("WidthRes")) {
				// A null value keeps the previous resolution; a non-numeric one makes
				// Integer.parseInt throw NumberFormatException, which propagates out of
				// deserialize.
				if (node.value != null) mWidthRes = Integer.parseInt(node.value);
				continue;
			}
			if(node.name.equals("HeightRes")) {
				if (node.value != null) mHeightRes = Integer.parseInt(node.value);
				continue;
			}
			// Last branch, so it needs no continue; unmatched names fall through and are ignored.
			if(node.name.equals("LayoutDefinition")) {
				mLayoutDefinition = new LayoutDefinition();
				mLayoutDefinition.deserialize(node.list);
			}
		}
	}	

	@Override
	public AppLayout clone() {
		// Falls back to this instance if the copy cannot be completed
		AppLayout layout = this;
		try {
			// Only the identifier, language and version are swapped for clones; the platform list
			// and layout definition references are those super.clone() put in the copy.
			AppLayout copy = (AppLayout) super.clone();
			if (mId != null) copy.setId(mId.clone());
			if (mLanguage != null) copy.setLanguage(mLanguage.clone());
			if (mAMPlusVersion != null) copy.setAMPlusVersion(mAMPlusVersion.clone());
			layout = copy;
		}catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return layout;
	}
}
