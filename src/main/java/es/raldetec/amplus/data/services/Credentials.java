/*
 * Holds a login, password and client string and converts them to and from the Serializer's node
 * form. serialize writes the three values as Client, Login and Passwd, and deserialize reads those
 * same names back, so renaming a tag in one method requires the same change in the other.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class Credentials extends Serializable implements Cloneable{

	String mLogin;
	String mPassword;
	String mClient;



	public Credentials() {

	}


	/**
	 * @param login
	 * @param password
	 * @param client
	 */
	public Credentials(String login, String password, String client) {
		this.mLogin = login;
		this.mPassword = password;
		this.mClient = client;
	}



	/**
	 * @return the login
	 */
	public String getLogin() {
		return mLogin;
	}

	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.mLogin = login;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.mPassword = password;
	}

	/**
	 * @return the client
	 */
	public String getClient() {
		return mClient;
	}

	/**
	 * @param client the client to set
	 */
	public void setClient(String client) {
		this.mClient = client;
	}



	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> node) {
		for(Serializer.SerializedNode nod: node){
			// Names are matched exactly and case-sensitively; unknown nodes are skipped, and a
			// repeated name keeps its last value.
			if(nod.name.equals("Login")){
				mLogin = nod.value;
			}else if(nod.name.equals("Passwd")){
				mPassword = nod.value;
			}else if(nod.name.equals("Client")){
				mClient = nod.value;
			}
		}
	}

	@Override
	public void serialize(Serializer ser, boolean includeNode) {

		// The element name is passed only when includeNode is true, and super.serialize runs
		// before the three properties are added.
		ser.initData(includeNode? "Credentials":"");
		super.serialize(ser, includeNode);

		ser.addProperty("Client", mClient);
		ser.addProperty("Login", mLogin);
		ser.addProperty("Passwd", mPassword);

		ser.endData(includeNode);
	}

	@Override
	public Credentials clone(){
			// Starting from this means a failed super.clone prints the trace and returns this same
			// instance; a shallow copy is enough here because all three fields are immutable
			// strings.
			Credentials clon = this;
			try{
			 clon = (Credentials)super.clone();

			}catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return clon;
}

}
