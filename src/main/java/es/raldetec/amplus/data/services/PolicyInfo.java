/*
 * PolicyInfo links an Identifier to a permission string and converts both through the Serializer.
 * Id is written as an empty property followed by the nested Identifier's output, and is read back
 * from the Id node's children.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class PolicyInfo extends Serializable {

    /**
     * Permission values are plain string constants; setPermiss, the constructor and deserialize
     * accept any string, and nothing here checks the value against these constants.
     */
    public class PermissionType {
        public static final String Forbidden = "Forbidden";
        public static final String Read = "Read";
        public static final String ReadWrite = "ReadWrite";
    }

    Identifier mId;
    String mPermiss;

    public PolicyInfo() {}

    public PolicyInfo(Identifier id, String permiss) {
        this.mId = id;
        this.mPermiss = permiss;
    }

    public Identifier getId() {
        return this.mId;
    }

    public void setId(Identifier id) {
        this.mId = id;
    }

    public String getPermiss() {
        return this.mPermiss;
    }

    public void setPermiss(String permiss) {
        this.mPermiss = permiss;
    }

    @Override
    public void serialize(Serializer serializer, boolean list) {

        serializer.initData(list ? "PolicyInfo" : "");
        super.serialize(serializer, list);
        serializer.addProperty("Id", null);
        if (this.mId != null)
            this.mId.serialize(serializer,false);
        serializer.addProperty("Permiss", this.mPermiss);
        serializer.endData(list);

    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> nodes) {

        // Tags other than Id and Permiss are ignored, and a tag that is absent leaves its field
        // unchanged.
        for (Serializer.SerializedNode tag : nodes) {
            if (tag.name.equals("Id")) {
                // A fresh Identifier replaces any earlier one before it reads the node's children.
                this.mId = new Identifier();
                this.mId.deserialize(tag.list);
            }
            else if (tag.name.equals("Permiss"))
                this.mPermiss = tag.value;
        }

    }

}
