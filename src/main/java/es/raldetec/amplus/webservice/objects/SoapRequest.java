/*
 * The method call inside the SOAP body. SoapBody writes this request's name as the element, and
 * this class fills it with its body objects in insertion order. Each SoapBodyObject is written as
 * a simple property, a named list of child items or a named nested object, depending on its flags.
 */
package es.raldetec.amplus.webservice.objects;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class SoapRequest extends Serializable {

    String mName;
    /**
     * Filled by EnvelopeRequest's addParam, addObject and addList, in the order those methods are
     * called.
     */
    ArrayList<SoapBodyObject> mObjects;

    public SoapRequest() {
        mObjects = new ArrayList<SoapBodyObject>();
    }

    public SoapRequest(String name, ArrayList<SoapBodyObject> objects) {
        mName = name;
        mObjects = objects;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public ArrayList<SoapBodyObject> getObjects() {
        return mObjects;
    }

    public void setObjects(ArrayList<SoapBodyObject> objects) {
        this.mObjects = objects;
    }

    @Override
    public void serialize(Serializer ser, boolean child) {
        // Element name "Body" is used only when child is true.
        ser.initData(child ? "Body" : "");

        super.serialize(ser, child);

        if (mObjects.size() > 0) {
            for (SoapBodyObject obj : mObjects) {
                // The param check comes first. The param constructor sets isList to false, so the
                // flags never select two branches.
                if (obj.isParam) {
                    ser.addProperty(obj.param.getName(), obj.param.getValue());
                } else if (obj.isList) {
                    // A null list writes nothing, not even its element.
                    if (obj.list != null) {
                        // Handed to the serializer before the list element is added. It is null
                        // unless the list came from the namespaced addList.
                        ser.setNamespace(obj.namespace);
                        ser.addProperty(obj.name, null);
                        for (Serializable item : obj.list) {
                            // Child is true, so each item names its own element. An empty list
                            // yields just the empty named element.
                            item.serialize(ser, true);
                        }
                    }
                } else {
                    ser.addProperty(obj.name, null);
                    // Child is false, so the object writes into the property named just before it.
                    obj.object.serialize(ser, false);
                }
            }
        }

        ser.endData(child);
    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> data) {

    }

}
