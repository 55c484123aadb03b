/*
 * Builds a list of ResourceFile values from "ResourceFile" serializer nodes by reading each node's
 * attributes into a new ResourceFile.
 */
package es.raldetec.amplus.data.device;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.Serializer.SerializerAttribute;

import java.util.ArrayList;

public class ResourceFilesGroup implements ISerializable {

	ArrayList<ResourceFile> mResourceFiles;
	
	public ResourceFilesGroup()
	{
		
	}
	
	public ResourceFilesGroup(ArrayList<ResourceFile> resourceFiles)
	{
		mResourceFiles = resourceFiles;
	}

	public ArrayList<ResourceFile> getResourceFiles() {
		return mResourceFiles;
	}

	public void setResourceFiles(ArrayList<ResourceFile> resourceFiles) {
		this.mResourceFiles = resourceFiles;
	}

	@Override
	public void serialize(Serializer serializer, boolean includeNode) {

	}

	@Override
	public void deserialize(ArrayList<SerializedNode> list) {

		for (SerializedNode n : list)
		{
			if (n.name.equals("ResourceFile"))
			{
				// The list is created on the first matching node. It stays null when no such node
				// exists and otherwise keeps entries added by earlier calls.
				if (mResourceFiles == null)
				{
					mResourceFiles = new ArrayList<ResourceFile>();
				}
				
				ResourceFile file = new ResourceFile();
				// A node without attributes still adds a ResourceFile whose fields are all null.
				if (n.attrs.size() > 0)
				{
					for (SerializerAttribute attr : n.attrs )
					{
						if (attr.getKey().equals("resourceName"))
						{
							file.setResourceName(attr.getValue());
							
						}
						else if (attr.getKey().equals("realName"))
						{
							file.setRealName(attr.getValue());
						}
						else if (attr.getKey().equals("directory"))
						{
							file.setDirectory(attr.getValue());
						}
						else if (attr.getKey().equals("platforms") && attr.getValue().length() > 0)
						{
							// The value is semicolon-separated, so "a;b" gives two entries.
							// String.split drops trailing empty parts, so "a;" gives just "a". An
							// empty value never reaches here, which leaves the platform list null.
							String[] platforms = attr.getValue().split(";");
							file.setPlatforms(new ArrayList<String>());
							for (String value : platforms)
							{
								file.getPlatforms().add(value);
							}
						}
					}
				}
				mResourceFiles.add(file);
			}
		}
		
	}
}
