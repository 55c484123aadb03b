/*
 * Holds the list of named web service addresses and turns it into, and back from, the project's
 * serialized node tree. Serializing writes a "Urls" property and then each WebServiceUrl as a
 * child element. Deserializing rebuilds the list from the nodes under "Urls".
 */
package es.raldetec.amplus.webservice.config;

import es.raldetec.amplus.data.Serializer.Serializable;
import es.raldetec.amplus.data.Serializer.Serializer;

import java.util.ArrayList;

/**
 * Configuration object to access webservices
 */
public class WebServiceConfig extends Serializable {

    /**
     * Starts as an empty list, so serialize can loop over it even when nothing was ever added.
     */
    ArrayList<WebServiceUrl> mUrls;

    public WebServiceConfig() {
        mUrls = new ArrayList<WebServiceUrl>();
    }

    public ArrayList<WebServiceUrl> getUrls() {
        return mUrls;
    }

    public void setUrls(ArrayList<WebServiceUrl> urls) {
        this.mUrls = urls;
    }

    @Override
    public void serialize(Serializer ser, boolean child) {
        // When child is true this element is named "WebServiceConfig"; otherwise the empty name is
        // passed.
        ser.initData(child ? "WebServiceConfig" : "");
        ser.addProperty("Urls", null);
        for(WebServiceUrl url : mUrls ) {
            // Child is true, so each entry opens its own "WebServiceUrl" element under "Urls".
            url.serialize(ser, true);
        }
        ser.endData(child);
    }

    @Override
    public void deserialize(ArrayList<Serializer.SerializedNode> data) {
        for(Serializer.SerializedNode node : data ) {
            if(node.name.equals("Urls")) {
                // The list is replaced rather than appended to, so if several "Urls" nodes appear
                // the last one wins. If there are none, the current list is kept.
                mUrls = new ArrayList<WebServiceUrl>();
                for(Serializer.SerializedNode urlNode : node.list) {
                    WebServiceUrl url = new WebServiceUrl();
                    // Each URL node passes its child nodes, which hold its Name and Url
                    // properties.
                    url.deserialize(urlNode.list);
                    mUrls.add(url);
                }
            }
        }
    }
}
