/*
 * Groups a principal EntityWork with lists of EntityVersion masters and RelationSchema relations,
 * and writes or reads that tree through the Serializer. serialize puts the principal's fields
 * directly under Principal but wraps each master and relation in its own element; deserialize
 * mirrors this. Property names pass through getProperty on write and clearProperty on read.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class DefinitionSchema  extends Serializable{


	EntityWork mPrincipal;
	ArrayList<EntityVersion> mMasters;
	ArrayList<RelationSchema> mRelations;

	/**
	 * Starts both lists empty so callers can iterate them at once; mPrincipal stays null until
	 * set.
	 */
	public DefinitionSchema() {
		mMasters = new ArrayList<EntityVersion>();
		mRelations = new ArrayList<RelationSchema>();
	}
	/**
	 * @param principal
	 * @param masters
	 * @param relations
	 */
	public DefinitionSchema(EntityWork principal,
			ArrayList<EntityVersion> masters, ArrayList<RelationSchema> relations) {
		// The lists are stored as given, not copied, so later changes the caller makes to them
		// show here.
		this.mPrincipal = principal;
		this.mMasters = masters;
		this.mRelations = relations;
	}
	/**
	 * @return the principal
	 */
	public EntityWork getPrincipal() {
		return mPrincipal;
	}
	/**
	 * @param principal the principal to set
	 */
	public void setPrincipal(EntityWork principal) {
		this.mPrincipal = principal;
	}
	/**
	 * @return the masters
	 */
	public ArrayList<EntityVersion> getMasters() {
		return mMasters;
	}
	/**
	 * @param masters the masters to set
	 */
	public void setMasters(ArrayList<EntityVersion> masters) {
		this.mMasters = masters;
	}
	/**
	 * @return the relations
	 */
	public ArrayList<RelationSchema> getRelations() {
		return mRelations;
	}
	/**
	 * @param relations the relations to set
	 */
	public void setRelations(ArrayList<RelationSchema> relations) {
		this.mRelations = relations;
	}


	@Override
	public void serialize(Serializer ser, boolean includeNode) {
		ser.initData(includeNode?"DefinitionSchema":"");
		super.serialize(ser, includeNode);

		// Principal is always written, even when mPrincipal is null; includeNode false places the
		// principal's fields straight under it, with no wrapper element.
		ser.addProperty(getProperty("Principal"), null);
		if(mPrincipal!= null){
			mPrincipal.serialize(ser, false);
		}

		ser.addProperty(getProperty("Masters"), null);
		if(mMasters != null){
			// Each master passes includeNode true and so gets its own element, which is why
			// deserialize reads nod2.list rather than nod2 itself.
			for(EntityVersion mast: mMasters){
				mast.serialize(ser, true);
			}
		}

		ser.addProperty(getProperty("Relations"), null);
		if(mRelations != null){
			for(RelationSchema relation: mRelations){
				relation.serialize(ser, true);
			}
		}

		ser.endData(includeNode);
	}
	@Override
	public void deserialize(ArrayList<Serializer.SerializedNode> node) {
		for(Serializer.SerializedNode nod: node){
			String name = clearProperty(nod.name);

			if(name.equals("Principal")){
				mPrincipal = new EntityWork();
				// The principal's fields are the direct children of this node, matching the
				// unwrapped form serialize writes.
				mPrincipal.deserialize(nod.list);
			}else if(name.equals("Masters")){
				// A fresh list replaces any earlier one, so a repeated Masters node keeps only the
				// last.
				mMasters = new ArrayList<EntityVersion>();
				for(Serializer.SerializedNode nod2: nod.list){
					EntityVersion newEntity = new EntityVersion();
					newEntity.deserialize(nod2.list);
					mMasters.add(newEntity);
				}
			}else if(name.equals("Relations")){
				mRelations = new ArrayList<RelationSchema>();
				for(Serializer.SerializedNode nod2: nod.list){
					RelationSchema newRelation = new RelationSchema();
					newRelation.deserialize(nod2.list);
					mRelations.add(newRelation);
				}
			}

		}
	}


}
