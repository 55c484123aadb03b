package es.raldetec.amplus.webservice;

import android.util.Log;

import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.webservice.objects.EnvelopeRequest;
import es.raldetec.amplus.webservice.objects.EnvelopeResponse;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.objects.WebServiceParam;
import es.raldetec.amplus.webservice.objects.WebServiceParamList;
import es.raldetec.amplus.webservice.responses.Fault;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Thin SOAP-over-HTTP client for one service contract. The namespace and contract name build the
 * SoapAction header of every call.
 */
public class WebService {
	
	String mUrl;
	String mNamespace;
	String mContractName;		
	
	public WebService(String url,String namespace,String contractName){
		mUrl = url;
		mNamespace = namespace;	
		mContractName = contractName;
	}
	
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public String getNamespace() {
		return mNamespace;
	}
	public void setNamespace(String namespace) {
		this.mNamespace = namespace;
	}

	/**
	 * Posts the SOAP envelope and parses the reply.
	 * 
	 * @param envelope the request envelope
	 * @param methodName the SOAP method to call
	 * @return the xml response
	 * @throws SoapException if the response contains a Fault
	 */
	protected EnvelopeResponse invoke(EnvelopeRequest envelope,String methodName) throws SoapException, ClientProtocolException, IOException {
		
		Log.d("WebService",methodName);
		EnvelopeResponse envResponse = null;
		
		try
		{
			String strRequest;
			strRequest = envelope.makeRequest();
						
			HttpPost httppost = new HttpPost(mUrl);
			httppost.setHeader("Content-type", "text/xml; charset=utf-8");
			httppost.setHeader("SoapAction", getSoapAction(methodName));
			
			try {
				httppost.setEntity(new StringEntity(strRequest, "utf-8"));
			} 
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}			
			
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			// Both limits are 10 seconds, so a slow reply surfaces as an IOException.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			// A new client is built on every call, so no connection is reused between calls.
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity resEntity = response.getEntity();	
			
			String resultRequest="";
			try {
				// On a parse failure the body stays empty, so the response and headers both parse
				// as empty; a read failure goes to the caller.
				resultRequest = EntityUtils.toString(resEntity);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				throw e;
			}
			
			String resultResponse = getResponse(resultRequest);
			
			Log.d("RESPONSE",resultResponse);		
			
			WebServiceParamList headers = getHeaders(resultRequest);
			
			envResponse = new EnvelopeResponse();
			envResponse.setResponse(resultResponse);
			envResponse.setHeaders(headers);
			
			Fault fault = new Fault();
			// A Fault element is reported as a SoapException, even though the envelope response
			// object has already been built.
			if (ifError(resultResponse, fault)){
				throw new SoapException(fault);
			}
		}
		catch (UnknownHostException e)
		{
			// An unknown host is rethrown as a plain IOException carrying only the message, so
			// callers handle one exception type for network failures.
			throw new IOException(e.getMessage());
		}
		
	
		return envResponse;
	}
	
	private String getSoapAction(String methodName){
		String soapAction;

		soapAction = mNamespace;
		// Adds a slash only when missing, so the namespace can be configured with or without a
		// trailing one.
		if (!mNamespace.endsWith("/"))
			soapAction = soapAction.concat("/");
		soapAction = soapAction.concat(mContractName).concat("/").concat(methodName);
		return soapAction;

	}
	
	/**
	 * Strips every namespace prefix, so "<soap:Body>" matches "<Body>", then returns the text
	 * between the Body tags.
	 */
	private String getResponse(String resultRequest) throws IOException{

		// Returns the response part
		// Deletes envelope
		resultRequest = resultRequest.replaceAll("<\\w*:", "<").replaceAll("</\\w*:",	"</");
		int start = resultRequest.indexOf("<Body>");
		int end = resultRequest.indexOf("</Body>");
		String strResponse = "";
		
		try
		{
			// If either tag is missing, indexOf gives -1 and substring throws; a reply that is not
			// a SOAP message, such as an error page, is thrown as an IOException.
			strResponse = resultRequest.substring(start + "<Body>".length(),end);
		}catch(Exception e){
			throw new IOException("Respuesta sin Body SOAP");
		}
		return strResponse;
	}
	
	private String getHeader(String resultRequest){

		// Returns the Header part
		// Deletes envelope
		resultRequest = resultRequest.replaceAll("<\\w*:", "<").replaceAll("</\\w*:",	"</");
		int start = resultRequest.indexOf("<Header>");
		int end = resultRequest.indexOf("</Header>");
		String strResponse = "";
		
		try
		{
			strResponse = resultRequest.substring(start + "<Header>".length(),end);
		}catch(Exception e){
			
		}
		return strResponse;
	}
	
	/**
	 * Each property found in the SOAP Header becomes a name and value parameter, in serializer
	 * order.
	 */
	private WebServiceParamList getHeaders(String resultRequest){

		String strHeader = getHeader(resultRequest);
		Serializer ser = new Serializer();
		ser.fromXML(strHeader);
		WebServiceParamList headers = new WebServiceParamList();
		for(Serializer.SerializedNode node : ser.getPropertyList())
		{
			headers.add(new WebServiceParam(node.name,node.value));
		}
		return headers;
	}

	private boolean ifError(String resultResponse, Fault oFault) {

		boolean bHasError = false;
		Serializer ser = new Serializer();
		
		// DOTALL lets the match span lines, with either LF or CRLF line breaks.
		Pattern pattern = Pattern.compile("<Fault>(.*)</Fault>", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(resultResponse);
		if (matcher.find())
		{			
			// The whole Body is deserialized into the Fault, not just the text inside the Fault
			// element.
			ser.fromXML(resultResponse,false);
			oFault.deserialize(ser.getPropertyList());
			bHasError = true;
		}

		return bHasError;

		
	}

}
