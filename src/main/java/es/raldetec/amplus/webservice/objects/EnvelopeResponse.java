/*
 * Holds the result of a web service call: the response headers, the response text and, separately,
 * a raw input stream. It only stores and returns these values and does no parsing itself.
 */
package es.raldetec.amplus.webservice.objects;

import java.io.InputStream;

public class EnvelopeResponse {

    InputStream mResponseStream;
    WebServiceParamList mHeaders;
    String mResponse;

    /**
     * Leaves mHeaders null, so addHeader needs setHeaders to be called first.
     */
    public EnvelopeResponse() {
        
    }

    public EnvelopeResponse(WebServiceParamList headers, String response) {
        mHeaders = headers;
        mResponse = response;
    }

    public WebServiceParamList getHeaders() {
        return mHeaders;
    }

    public void setHeaders(WebServiceParamList mHeaders) {
        this.mHeaders = mHeaders;
    }

    /**
     * Requires mHeaders to be non-null. It is set by the two-argument constructor or by
     * setHeaders.
     */
    public void addHeader(String name, String value) {
        mHeaders.add(new WebServiceParam(name, value));
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String mResponse) {
        this.mResponse = mResponse;
    }

    public InputStream getResponseStream() {
        return mResponseStream;
    }

    public void setResponseStream(InputStream mResponseStream) {
        this.mResponseStream = mResponseStream;
    }
}
