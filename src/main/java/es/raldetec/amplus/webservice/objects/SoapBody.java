/*
 * The SOAP body. It wraps at most one SoapRequest and writes it as a property named after the
 * request's method. The request's own contents follow, serialized as nested content.
 */
package es.raldetec.amplus.webservice.objects;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class SoapBody extends Serializable {
    SoapRequest mRequest;

    public SoapBody() {
    }


    public SoapBody(SoapRequest request) {
        mRequest = request;
    }


    public SoapRequest getRequest() {
        return mRequest;
    }

    public void setRequest(SoapRequest mRequest) {
        this.mRequest = mRequest;
    }

    @Override
    public void serialize(Serializer ser, boolean child) {
        // The element name used when serialized as a child is the literal "Request".
        ser.initData(child ? "Request" : "");

        // The base class contributes its output before the request, so that output comes first
        // inside this element.
        super.serialize(ser, child);

        // With no request, for example after the one-argument EnvelopeRequest constructor, only
        // the body element itself is written.
        if (mRequest != null) {
            // The method name becomes the element name. The request then fills it, serialized with
            // child false.
            ser.addProperty(mRequest.getName(), null);
            mRequest.serialize(ser, false);
        }

        ser.endData(child);
    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> data) {
        super.deserialize(data);
    }
}
