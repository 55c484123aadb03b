/*
 * Plain value describing one resource file: the name it is referred to by, its real file name, its
 * directory and the platforms it applies to.
 */
package es.raldetec.amplus.data.device;

import java.util.ArrayList;

public class ResourceFile {

	String mResourceName;
	String mRealName;
	String mDirectory;
	/**
	 * Stays null unless a list is set. ResourceFilesGroup fills it only when the platforms
	 * attribute is non-empty.
	 */
	ArrayList<String> mPlatforms;
	
	public ResourceFile()
	{
	}
	
	public ResourceFile(String resourceName, String realName, String directory, ArrayList<String> platforms)
	{
		mResourceName = resourceName;
		mRealName = realName;
		mDirectory = directory;
		mPlatforms = platforms;
	}

	public String getResourceName() {
		return mResourceName;
	}

	public void setResourceName(String resourceName) {
		this.mResourceName = resourceName;
	}

	public String getRealName() {
		return mRealName;
	}

	public void setRealName(String realName) {
		this.mRealName = realName;
	}

	public String getDirectory() {
		return mDirectory;
	}

	public void setDirectory(String directory) {
		this.mDirectory = directory;
	}

	public ArrayList<String> getPlatforms() {
		return mPlatforms;
	}

	public void setPlatforms(ArrayList<String> platforms) {
		this.mPlatforms = platforms;
	}
}
