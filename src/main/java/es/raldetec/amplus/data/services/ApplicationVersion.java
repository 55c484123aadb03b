/*
 * Models one version of an application: identifiers, name, icon, number, published and online
 * flags, delays, data and action bindings, layout, schema version, and a permission mirrored in a
 * single policy entry. serialize writes the policy list first and then each field, with nested
 * objects as a null-valued heading followed by their own properties. deserialize matches nodes by
 * name and rebuilds nested objects from their child lists. setPermission and the "_policyList"
 * branch of deserialize keep mPermission equal to the first policy's permission. clone duplicates
 * the two identifiers.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;
import es.raldetec.amplus.data.device.actionbinding.ActionBinding;
import es.raldetec.amplus.data.device.databinding.DataBinding;

import java.util.ArrayList;
import java.util.Iterator;

public class ApplicationVersion extends Serializable implements Cloneable {
	Identifier mIdApplication;
	String mName;
	String mIcon;
	Identifier mIdApplicationVersion;
	int mNumber;
	boolean mPublished;
	boolean mOnline;
	DataBinding mDataBinding;
	ActionBinding mActionBinding;
	AppLayout mLayout;	
	SchemaVersion mSchemaVersion;
	/**
	 * Default permission, copied into the policy the no-argument constructor creates.
	 */
	String mPermission = "ReadWrite";
	int mDeleteDelay = 1;
	int mSendDelay = 1;
	/**
	 * Both constructors start this list with one PolicyInfo built from Identifier.Long(0) and the
	 * current permission; no code here sets it to null afterwards.
	 */
	ArrayList<PolicyInfo> mPolicyList;

	public ApplicationVersion(){
		mPolicyList = new ArrayList<PolicyInfo>();
		mPolicyList.add  (new PolicyInfo(Identifier.Long(0),mPermission));
	}

	/**
	 * Uses the given permission for both the field and the initial policy; all other arguments are
	 * stored as passed, nulls included.
	 */
	public ApplicationVersion(Identifier idApplication, String name,String icon, Identifier idApplicationVersion, int number, boolean published, boolean online,DataBinding databinding, ActionBinding action, AppLayout  layout, SchemaVersion schemaversion,String permission,int deleteDelay, int sendDelay) 
	{			
		mIdApplication = idApplication;
		mName = name;
		mIcon = icon;
		mIdApplicationVersion  = idApplicationVersion;
		mNumber =     number;		
		mPublished = published;
		mOnline = online;
		mDataBinding = databinding;
		mActionBinding = action;
		mLayout = layout;	
		mSchemaVersion = schemaversion;
		mPermission = permission;
		mDeleteDelay = deleteDelay;
		mSendDelay = sendDelay;
		mPolicyList = new ArrayList<PolicyInfo>();
		// The policy takes the permission passed in; setPermission keeps this entry up to date.
		mPolicyList.add  (new PolicyInfo(Identifier.Long(0),mPermission));
	}

	public Identifier getIdApplication() {
		return mIdApplication;
	}

	/**
	 * Sets the application identifier, the value getIdApplication returns.
	 */
	public void setId(Identifier idApplication){
		mIdApplication = idApplication;
	}

	public String getName(){
		return mName;
	}

	public void setName(String name){
		mName = name;
	}

	public String getIcon(){
		return mIcon;
	}

	public void setIcon(String icon){
		mIcon = icon;
	}

	public Identifier getIdApplicationVersion(){
		return mIdApplicationVersion;
	}

	public void setIdApplicationVersion(Identifier idAppVer){
		mIdApplicationVersion = idAppVer;
	}

	public int getNumber(){
		return mNumber;
	}

	public void setNumber(int number){
		mNumber = number;
	}

	public boolean isPublished(){
		return mPublished;	
	}

	/**
	 * Setter for the published flag despite the is- name; isOnline(boolean) below works the same
	 * way.
	 */
	public void isPublished(boolean val){
		mPublished = val;
	}		

	public boolean isOnline(){
		return mOnline;
	}

	public void isOnline(boolean val){
		mOnline = val;
	}

	public DataBinding getDataBinding() {
		return mDataBinding;
	}

	public void setDataBinding(DataBinding mDataBinding) {
		this.mDataBinding = mDataBinding;
	}

	public ActionBinding getActionBinding() {
		return mActionBinding;
	}

	public void setActionBinding(ActionBinding mActionBinding) {
		this.mActionBinding = mActionBinding;
	}
	public AppLayout getLayout(){
		return mLayout;
	}
	public void setLayout(AppLayout layout){
		mLayout = layout;
	}

	public SchemaVersion getSchemaVersion() {
		return mSchemaVersion;
	}

	public void setSchemaVersion(SchemaVersion mSchemaVersion) {
		this.mSchemaVersion = mSchemaVersion;
	}
	
	public String getPermission(){
		return mPermission;
	}
	
	/**
	 * Also rewrites the first policy, e.g. setPermission("Read") makes both getPermission and the
	 * serialized policy carry "Read". If deserialize left the list empty, only the field changes.
	 */
	public void setPermission(String permission){
		mPermission = permission;
		if (mPolicyList.size() > 0) mPolicyList.get(0).setPermiss(permission);
	}
	
	public int getDeleteDelay(){
		return mDeleteDelay;
	}
	
	public void setDeleteDelay(int delay){
		mDeleteDelay = delay;
	}
	
	public int getSendDelay(){
		return mSendDelay;
	}
	
	public void setSendDelay(int delay){
		mSendDelay = delay;
	}
	
	@Override
	public void serialize(Serializer serializer, boolean includeNode) {
		serializer.initData(includeNode ? "ApplicationVersion" : "");

		super.serialize(serializer, includeNode);
		serializer.addProperty("_policyList",null);
		// Only the first policy is written, as its own "PolicyInfo" element, which matches what
		// deserialize keeps.
		if (mPolicyList.size() > 0) mPolicyList.get(0).serialize(serializer, true);
		serializer.addProperty("Icon",mIcon);
		serializer.addProperty("IdApplication",null);
		if (mIdApplication != null) mIdApplication.serialize(serializer, false);
		serializer.addProperty("Name", mName);
		serializer.addProperty("ActionBinding", null);
		if (mActionBinding != null) mActionBinding.serialize(serializer, false);
		serializer.addProperty("DataBinding", null );
		if (mDataBinding != null) mDataBinding.serialize(serializer, false);		
		// Numbers and flags go out through String.valueOf, e.g. true as "true" and 5 as "5",
		// matching the parsers in deserialize.
		serializer.addProperty("DeleteDelay", String.valueOf(mDeleteDelay));
		serializer.addProperty("IdApplicationVersion", null );
		if (mIdApplicationVersion != null) mIdApplicationVersion.serialize(serializer, false);
		serializer.addProperty("Layout", null );
		if (mLayout != null) mLayout.serialize(serializer, false);
		serializer.addProperty("Number", String.valueOf(mNumber));
		serializer.addProperty("Online", String.valueOf(mOnline));
		serializer.addProperty("Published", String.valueOf(mPublished));
		serializer.addProperty("SendDelay", String.valueOf(mSendDelay));
		serializer.addProperty("schemaVersion", null );
		if (mSchemaVersion != null) mSchemaVersion.serialize(serializer, false);

		serializer.endData(includeNode);
	}

	@Override
	public void deserialize( ArrayList<SerializedNode> list) {
		// Fields whose node is absent keep their current values, so defaults such as the delays of
		// 1 survive a partial list.
		Iterator<SerializedNode> iter = list.iterator();

		while (iter.hasNext()) {
			SerializedNode node = iter.next();							
			if (node.name.equals("IdApplication")) {
				// A nested node with an empty child list is skipped, leaving the field as it was
				// (null on a fresh object) rather than an empty object.
				if (node.list.size() > 0) {					
					mIdApplication = new Identifier();				
					mIdApplication.deserialize(node.list);
				}
                continue;
			}
			if(node.name.equals("Name")) {
				mName = node.value;
				continue;
			}
			if(node.name.equals("Icon")) {
				mIcon = node.value;
				continue;	
			}
			if(node.name.equals("IdApplicationVersion")) {
				if (node.list.size() > 0) {					
					mIdApplicationVersion = new Identifier();				
					mIdApplicationVersion.deserialize(node.list);
				}
				continue;	
			}
			if(node.name.equals("Number")) {
				// Integer.parseInt throws NumberFormatException on a null or non-numeric value,
				// which propagates out of deserialize; the same holds for the two delays.
				mNumber = Integer.parseInt(node.value);	
				continue;
			}
			if(node.name.equals("Published")) {
				// Boolean.parseBoolean yields true only for "true" in any letter case; null or any
				// other text gives false.
				mPublished = Boolean.parseBoolean(node.value);
				continue;
			}			
			if(node.name.equals("Online")) {
				mOnline = Boolean.parseBoolean(node.value);
				continue;
			}
			if(node.name.equals("DataBinding")) {
				if (node.list.size() > 0) {
					mDataBinding = new DataBinding();
					mDataBinding.deserialize(node.list);
				}
				continue;
			}
			if(node.name.equals("ActionBinding")) {
				if (node.list.size() > 0) {
					mActionBinding = new ActionBinding();
					mActionBinding.deserialize(node.list);
				}
				continue;
			}
			// The layout is rebuilt through AppLayout.deserialize from this node's children.
			if(node.name.equals("Layout")) {
				if (node.list.size() > 0) {
					mLayout = new AppLayout();
					mLayout.deserialize(node.list);
				}
				continue;
			}

			if (node.name.equals("schemaVersion")) {
				if (node.list.size() > 0) {
					mSchemaVersion = new SchemaVersion();
					mSchemaVersion.deserialize(node.list);
				}
				continue;
			}
			if (node.name.equals("_policyList")) {
				// Clearing first means an empty "_policyList" node leaves no policy and
				// mPermission unchanged; otherwise the first child's permission becomes
				// mPermission so the two stay in step.
				mPolicyList.clear();
				// Only the first policy is kept
				Iterator<SerializedNode> it = node.list.iterator();
				if (it.hasNext()) {
					SerializedNode p = it.next();
					PolicyInfo dato = new PolicyInfo();
					dato.deserialize(p.list);
					mPolicyList.add(dato);
					mPermission = dato.getPermiss();
				}
				continue;
			}
			if(node.name.equals("DeleteDelay")) {
				mDeleteDelay = Integer.parseInt(node.value);	
				continue;
			}
			if(node.name.equals("SendDelay")) {
				mSendDelay = Integer.parseInt(node.value);	
			}
		}
	}	
	@Override
	public ApplicationVersion clone() {
		// Falls back to this instance if the copy cannot be completed
		ApplicationVersion applicationversion = this;
		try {
			// Only the two identifiers are replaced by clones; bindings, layout, schema version
			// and the policy list are the references super.clone() put in the copy.
			ApplicationVersion copy = (ApplicationVersion) super.clone();
			if(mIdApplication!=null) copy.setId(mIdApplication.clone());
			if(mIdApplicationVersion!=null) copy.setIdApplicationVersion(mIdApplicationVersion.clone());
			applicationversion = copy;
		}catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return applicationversion;
	}
}
