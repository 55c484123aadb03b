/*
 * A serializable pair of a service name and its URL, used as the entries of WebServiceConfig.
 * Serialize writes both values as properties, and deserialize reads them back by name.
 */
package es.raldetec.amplus.webservice.config;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

public class WebServiceUrl extends Serializable {

    String mName;
    String mUrl;

    /**
     * Leaves both fields null until they are set or deserialized.
     */
    public WebServiceUrl() {

    }

    public WebServiceUrl(String name, String url) {
        mName = name;
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public void serialize(Serializer ser, boolean child) {
        ser.initData(child ? "WebServiceUrl" : "");

        // Both properties are written even when their value is null.
        ser.addProperty("Name", mName);
        ser.addProperty("Url", mUrl);

        ser.endData(child);
    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> data) {
        // Nodes with any other name are ignored. A property that is missing keeps its previous
        // value, which is null after the no-argument constructor.
        for(Serializer.SerializedNode node : data ) {
            if(node.name.equals("Name")) {
                mName = node.value;
            } else if(node.name.equals("Url")) {
                mUrl = node.value;
            }
        }
    }
}
