/*
 * The SOAP header section. Each SoapParam is written as a property with its name and value, and
 * the param then serializes itself into it. EnvelopeRequest adds params here, optionally giving
 * them their own "h0", "h1" and further namespace prefixes.
 */
package es.raldetec.amplus.webservice.objects;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.webservice.SoapParam;

import java.util.ArrayList;

public class SoapHeader extends Serializable {

    /**
     * Starts empty in the no-argument constructor. With an empty list, serialize writes only the
     * header element itself.
     */
    ArrayList<SoapParam> mParams;

    public SoapHeader() {
        mParams = new ArrayList<SoapParam>();
    }

    public SoapHeader(ArrayList<SoapParam> params) {
        mParams = params;
    }

    public ArrayList<SoapParam> getParams() {
        return mParams;
    }

    public void setParams(ArrayList<SoapParam> mParams) {
        this.mParams = mParams;
    }

    @Override
    public void serialize(Serializer ser, boolean child) {
        // Element name "Header" is used only when child is true.
        ser.initData(child ? "Header" : "");

        super.serialize(ser, child);

        if(mParams.size() > 0) {
            for( SoapParam param : mParams ) {
                ser.addProperty(param.getName(), param.getValue());
                // Runs right after the param's property, with child false, so it writes into that
                // same property.
                param.serialize(ser, false);

            }
        }

        ser.endData(child);
    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> data) {

    }
}
