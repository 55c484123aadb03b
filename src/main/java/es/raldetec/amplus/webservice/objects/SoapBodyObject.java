/*
 * One entry of a request body, in one of three modes. It is either a simple name/value SoapParam,
 * a list of serializable items under one element name, or a single serializable object under an
 * element name. SoapRequest checks isParam first and then isList to decide which of the other
 * fields to read.
 */
package es.raldetec.amplus.webservice.objects;

import es.raldetec.amplus.data.Serializer.Namespace;
import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.webservice.SoapParam;

import java.util.ArrayList;

public class SoapBodyObject extends Serializable {
    public Serializable object;
    public String name;
    public boolean isParam;
    public boolean isList;
    public SoapParam param;
    /**
     * Set only in list mode. The fields for the other modes stay null.
     */
    public ArrayList<Serializable> list;
    /**
     * Set only by the namespaced list constructor. It stays null in every other mode.
     */
    public String namespace;


    public SoapBodyObject(Serializable object, String name) {
        this.object = object;
        this.name = name;
        this.isParam = false;
        this.isList = false;
    }

    public SoapBodyObject(SoapParam param) {
        this.param = param;
        isParam = true;
        isList = false;
    }

    public SoapBodyObject(ArrayList<Serializable> list, String name) {
        this.name = name;
        this.list = list;
        this.isParam = false;
        this.isList = true;
    }

    public SoapBodyObject(ArrayList<Serializable> list, String name, Namespace namespace) {
        this.name = name;
        this.list = list;
        this.isParam = false;
        this.isList = true;
        // Builds the attribute text with no quotes. For example, Namespace "s0" with content
        // "urn:a" gives xmlns:s0=urn:a.
        this.namespace = "xmlns:" + namespace.name +"=" + namespace.content;
    }
}
