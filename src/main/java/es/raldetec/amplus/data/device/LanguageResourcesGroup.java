/*
 * Plain holder pairing a date string with a list of LanguageResource items, with no serialization
 * of its own.
 */
package es.raldetec.amplus.data.device;

import es.raldetec.amplus.data.services.LanguageResource;

import java.util.ArrayList;

public class LanguageResourcesGroup {

	String mDate;
	ArrayList<LanguageResource> mResources;
	
	/**
	 * Leaves both fields null, unlike ResourcesGroup, which starts with an empty list.
	 */
	public LanguageResourcesGroup()
	{
		
	}
	
	public LanguageResourcesGroup(String date, ArrayList<LanguageResource> resources)
	{
		mDate = date;
		mResources = resources;
	}
	
	public String getDate() {
		return mDate;
	}
	
	public void setDate(String date) {
		mDate = date;
	}

	public ArrayList<LanguageResource> getResources() {
		return mResources;
	}

	public void setResources(ArrayList<LanguageResource> resources) {
		mResources = resources;
	}
}
