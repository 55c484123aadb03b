/*
 * Describes a named SOAP item: an ISerializable object, a flag saying whether it is a plain
 * parameter, a value, a schema and a namespace type. The first two constructors default the
 * namespace type to Global, while the third takes it explicitly. The serialize method turns only
 * the wrapped object into XML on a fresh Serializer. The name, value, schema and flag do not
 * affect that output.
 */
package es.raldetec.amplus.webservice.objects;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;

public class SoapObj {
    String mName;
    ISerializable mObject;
    boolean mIsParam;
    String mValue;
    /**
     * Stays null when the first constructor is used.
     */
    String mSchema;
    NamespaceType mType;


    public SoapObj(String name, ISerializable object, boolean isParam, String value) {
        this.mName = name;
        this.mObject = object;
        this.mIsParam = isParam;
        this.mValue = value;
        this.mType = NamespaceType.Global;
    }

    public SoapObj(String name, ISerializable object, String schema, boolean isParam, String value) {
        this.mName = name;
        this.mObject = object;
        this.mSchema = schema;
        this.mIsParam = isParam;
        this.mValue = value;
        this.mType = NamespaceType.Global;
    }

    public SoapObj(String name, ISerializable object, String schema, boolean isParam, String value, NamespaceType type) {
        this.mName = name;
        this.mObject = object;
        this.mSchema = schema;
        this.mIsParam = isParam;
        this.mValue = value;
        this.mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getSchema() {
        return mSchema;
    }

    public void setSchema(String schema) {
        this.mSchema = schema;
    }

    public boolean isParam() {
        return mIsParam;
    }

    /**
     * Setter overload that shares its name with the getter and differs only by its boolean
     * argument.
     */
    public void isParam(boolean isParam) {
        this.mIsParam = isParam;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public NamespaceType getNamespaceType() {
        return mType;
    }

    public void setNamespaceType(NamespaceType type) {
        this.mType = type;
    }


    /**
     * Needs a non-null object. The object is serialized with child false, so it does not name its
     * own outer element. The resulting XML is returned as a string.
     */
    public String serialize() {
        Serializer ser = new Serializer();
        mObject.serialize(ser, false);
        String request = ser.toXML();
        return request;
    }

    /**
     * Two choices: Self for an item with its own namespace, Global for the shared one, which the
     * constructors use by default.
     */
    public static enum NamespaceType {
        Self,
        Global
    }
}
