package es.raldetec.amplus.webservice.objects;

import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Namespace;
import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.webservice.SoapParam;

import java.util.ArrayList;

/**
 * Builds a SOAP envelope with a header and a body, then turns it into XML in makeRequest.
 */
public class EnvelopeRequest {

    SoapEnvelope mEnvelope;
    private int mHeaderIndex = 0;
    private int mBodyObjectIndex = 0;

    /**
     * This constructor sets no request on the body. Only the addHeader calls apply here, because
     * addParam, addObject and addList reach the body's request.
     */
    public EnvelopeRequest(String nspace) {
        mEnvelope = new SoapEnvelope();
        mEnvelope.setBody(new SoapBody());
        mEnvelope.setHeader(new SoapHeader());
        // The body and header share prefix "n" for the service namespace. "e" holds the SOAP
        // envelope namespace and "i" the XML Schema instance namespace.
        mEnvelope.getBody().setNamespace("n", nspace);
        mEnvelope.getHeader().setNamespace("n", nspace);
        mEnvelope.setNamespace("e","http://schemas.xmlsoap.org/soap/envelope/");
        mEnvelope.addExtraNamespace("i", "http://www.w3.org/2001/XMLSchema-instance");
    }

    /**
     * The method name becomes the name of the request element inside the body.
     */
    public EnvelopeRequest(String nspace, String method) {
        mEnvelope = new SoapEnvelope();
        mEnvelope.setBody(new SoapBody());
        mEnvelope.setHeader(new SoapHeader());
        mEnvelope.getBody().setRequest(new SoapRequest());
        mEnvelope.getBody().getRequest().setName(method);
        mEnvelope.getBody().setNamespace("n", nspace);
        mEnvelope.getHeader().setNamespace("n", nspace);
        mEnvelope.setNamespace("e", "http://schemas.xmlsoap.org/soap/envelope/");
        mEnvelope.addExtraNamespace("i", "http://www.w3.org/2001/XMLSchema-instance");
    }

    /**
     * Add header SoapParam param
     * @param param The header parameter
     */
    public void addHeader(SoapParam param) {
        mEnvelope.getHeader().getParams().add(param);
    }

    /**
     * Add header with name and value
     * @param name Param name
     * @param value Param value
     */
    public void addHeader(String name, String value) {
        SoapParam param = new SoapParam(name, value);
        addHeader(param);
    }

    /**
     * Add header with name and value, and the namespace for this object.
     * @param name Param name
     * @param value value
     * @param nspace namespace
     */
    public void addHeader(String name, String value, String nspace) {
        SoapParam param = new SoapParam(name, value);
        // Each namespaced header gets its own prefix h0, h1, h2, ... The counter is never reset,
        // so prefixes stay unique within this request.
        param.setNamespace(new Namespace("h" + mHeaderIndex++, nspace));
        
        addHeader(param);
    }

    /**
     * Add soap body parameter
     * @param name Name for the parameter
     * @param value Value for the parameter
     */
    public void addParam(String name, String value) {
        SoapBodyObject bodyParam = new SoapBodyObject(
                new SoapParam(name, value));

        // The request must already exist, so only the two-argument constructor allows this call.
        mEnvelope.getBody().getRequest().getObjects().add(bodyParam);
    }

    /**
     * Add serializable object.
     * @param name Name of the element on the object. Example: <name></name>
     * @param object The serializable object
     */
    public void addObject(String name, Serializable object) {
        SoapBodyObject bodyParam = new SoapBodyObject(object, name);
        mEnvelope.getBody().getRequest().getObjects().add(bodyParam);
    }

    /**
     * Add serializable object with its own namespace.
     * @param name Name of the element on the object. Example: <name></name>
     * @param object The serializable object
     * @param namespace Namespace of this object in xml
     */
    public void addObject(String name, Serializable object, String namespace) {
        // This overwrites the object's own namespace. Objects and lists share the "s" counter, so
        // calling addObject and then addList yields s0 and then s1.
        object.setNamespace("s" + mBodyObjectIndex++, namespace);
        SoapBodyObject bodyParam = new SoapBodyObject(object, name);
        mEnvelope.getBody().getRequest().getObjects().add(bodyParam);
    }

    /**
     * Not implemented; does nothing.
     * @param name Name of the element on the object. Example: <name></name>
     * @param object The serializable object
     * @param namespace Namespace of this object in xml
     */
    public void addObject(String name, ISerializable object, String namespace, SoapObj.NamespaceType namespaceType) {
    }

    /**
     * Add ArrayList to request object
     * Make sure your object serialize the name of the items
     * @param name Name of the list element
     * @param list Items of the list
     */
    public void addList(String name, ArrayList<Serializable> list) {
        final SoapBodyObject bodyParam = new SoapBodyObject(list, name);
        mEnvelope.getBody().getRequest().getObjects().add(bodyParam);
    }

    public void addList(String name, ArrayList<Serializable> list, String nspace) {
        // The list keeps its namespace as attribute text rather than on the items themselves.
        final Namespace ns = new Namespace("s" + mBodyObjectIndex++, nspace);
        final SoapBodyObject bodyParam = new SoapBodyObject(list, name, ns);
        mEnvelope.getBody().getRequest().getObjects().add(bodyParam);
    }

    /**
     * Generates xml needed to make request
     * @return Request string
     */
    public String makeRequest() {
        // A fresh serializer is used on each call, so this can be called repeatedly. The prefix
        // counters still carry on across calls.
        Serializer ser = new Serializer();
        mEnvelope.serialize(ser, true);
        String request = ser.toXML();
        return request;
    }
}
