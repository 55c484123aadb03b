/*
 * The outer SOAP envelope. It always writes a Header property and then a Body property. Each one
 * is filled by its part when that part is non-null. EnvelopeRequest builds one of these, sets
 * namespaces on it and serializes it with child true, so the root element is named "Envelope".
 */
package es.raldetec.amplus.webservice.objects;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class SoapEnvelope extends Serializable {

    SoapHeader mHeader;
    SoapBody mBody;

    public SoapEnvelope() {
    }

    public SoapEnvelope(SoapHeader header, SoapBody body) {
        mHeader = header;
        mBody = body;
    }

    public SoapHeader getHeader() {
        return mHeader;
    }

    public void setHeader(SoapHeader mHeader) {
        this.mHeader = mHeader;
    }

    public SoapBody getBody() {
        return mBody;
    }

    public void setBody(SoapBody mBody) {
        this.mBody = mBody;
    }

    @Override
    public void serialize(Serializer ser, boolean child) {
        // Element name is used only when child is true.
        ser.initData(child ? "Envelope" : "");

        super.serialize(ser, child);

        // The Header and Body properties are written even when the matching field is null. In that
        // case the element is left empty.
        ser.addProperty("Header", null);
        // Passes false, so the part writes into the property just added instead of naming its own
        // element.
        if(mHeader!=null) mHeader.serialize(ser, false);

        ser.addProperty("Body", null);
        if(mBody!=null) mBody.serialize(ser, false);

        ser.endData(child);
    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> data) {
        super.deserialize(data);
    }
}
