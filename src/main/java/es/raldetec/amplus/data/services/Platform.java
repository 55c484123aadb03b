/*
 * Platform pairs an Identifier with a name and converts both through the project's Serializer.
 * serialize writes the inherited data first, then an empty Id property followed by the
 * Identifier's own output, then Name. deserialize walks the child nodes and rebuilds the
 * Identifier from the Id node's children. clone returns a copy with its own cloned Identifier, so
 * the two objects do not share it.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class Platform extends Serializable implements Cloneable {

    Identifier mId;
    String mName;

    public Platform() {}
    public Platform(Identifier id, String name) {
        this.mId = id;
        this.mName = name;
    }

    public Identifier getId() {
        return this.mId;
    }

    public void setId(Identifier id) {
        this.mId = id;
    }

    public String getName() {
        return this.mName;
    }
    //region Serializable
    @Override
    public void serialize(Serializer serializer, boolean list) {

        // With list set, the block is named Platform; otherwise the name is empty, and endData
        // gets the same flag to close it.
        serializer.initData(list ? "Platform" : "");
        super.serialize(serializer, list);
        // Id carries no value itself; the Identifier's output follows it directly, and is left out
        // when mId is null.
        serializer.addProperty("Id", null);
        if (this.mId != null)
            this.mId.serialize(serializer,false);
        serializer.addProperty("Name", this.mName);
        serializer.endData(list);

    }
    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {

        for (Serializer.SerializedNode tag : nodes) {
            if (tag.name.equals("Id")) {
                this.mId = new Identifier();
                this.mId.deserialize(tag.list);
            }
            else if (tag.name.equals("Name"))
                this.mName = tag.value;
        }

    }

    //endregion
    @Override
    public Platform clone(){
        // Falls back to this instance if the copy cannot be completed
        Platform clone = this;
        try {
            // super.clone copies fields shallowly, so without the next line mId would be shared
            // between the original and the copy.
            Platform copy = (Platform)super.clone();
            if(this.mId!=null)
                copy.setId(this.mId.clone());
            clone = copy;
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return clone;
    }

}
