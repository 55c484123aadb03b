/*
 * Wraps a User for the Serializer. serialize adds a user attribute and then lets the User write
 * its own fields, and deserialize rebuilds the User from the child list of a user node.
 */
package es.raldetec.amplus.webservice.responses;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.services.User;

import java.util.ArrayList;

public class UserResponse  implements ISerializable{
	
	User mUser;
	
	public UserResponse() {		
	}
	
	public UserResponse(User user) {		
		this.mUser = user;
	}	

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	@Override
	public void serialize(Serializer serializer, boolean childElement) {
		serializer.initData((childElement)?"UserResponse":"");
		
		// Unlike the other responses, the marker here goes through addAttribute rather than
		// addProperty, and it is added even when mUser is null.
		serializer.addAttribute("user", null);
		if(mUser != null)
			mUser.serialize(serializer, false);		
		
		serializer.endData(childElement);
	}

	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {
		for(Serializer.SerializedNode node:nodes)	{			
			if(node.name.equals("user"))
			{
				mUser = new User();
				mUser.deserialize(node.list);				
			}
		}				
	}

}
