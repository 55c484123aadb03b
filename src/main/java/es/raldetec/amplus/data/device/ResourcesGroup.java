/*
 * Plain holder pairing a date string with a list of Resource items. The no-argument constructor
 * starts with an empty list.
 */
package es.raldetec.amplus.data.device;

import es.raldetec.amplus.data.services.Resource;

import java.util.ArrayList;

public class ResourcesGroup {

	String mDate;
	ArrayList<Resource> mResources;
	
	public ResourcesGroup()
	{
		mResources = new ArrayList<Resource>();
	}
	
	/**
	 * The given list is stored as passed, including null.
	 */
	public ResourcesGroup(String date, ArrayList<Resource> resources )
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

	public ArrayList<Resource> getResources() {
		return mResources;
	}

	public void setResources(ArrayList<Resource> resources) {
		mResources = resources;
	}
}
