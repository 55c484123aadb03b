/*
 * Holds an integer id with a name and a value, written as "Id", "Name" and "Value" properties
 * inside an optional "Attribute" element and read back by matching those names.
 */
package es.raldetec.amplus.data.services;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.Serializer.Serializer.SerializedNode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements ISerializable directly, so no base-class properties are written or read.
 */
public class Attribute implements ISerializable {
    int mId;
    String mName;
    String mValue;

    public Attribute() {
    }

    public Attribute(int id, String name, String value) {
        super();
        this.mId = id;
        this.mName = name;
        this.mValue = value;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public void serialize(Serializer serializer, boolean includeNode) {
        serializer.initData(includeNode ? "Attribute" : "");
        // The id is written in decimal, e.g. 7 as "7", for Integer.parseInt to read back.
        serializer.addProperty("Id", String.valueOf(mId));
        serializer.addProperty("Name", mName);
        serializer.addProperty("Value", mValue);
        serializer.endData(includeNode);
    }

    @Override
    public void deserialize(ArrayList<SerializedNode> list) {
        Iterator<SerializedNode> iter = list.iterator();
        while (iter.hasNext()) {
            SerializedNode node = iter.next();

            if (node.name.equals("Id")) {
                // A null or non-numeric value makes parseInt throw NumberFormatException out of
                // deserialize; absent nodes leave mId 0 and the strings null on a new object.
                mId = Integer.parseInt(node.value);
                continue;
            }

            if (node.name.equals("Name")) {
                mName = node.value;
                continue;
            }

            if (node.name.equals("Value")) {
                mValue = node.value;
                continue;
            }
        }
    }
}
