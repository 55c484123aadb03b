/*
 * A plain name/value pair used for web service parameters such as response headers. It has no
 * equals override, so two instances with the same name and value still compare as different
 * objects.
 */
package es.raldetec.amplus.webservice.objects;

public class WebServiceParam {

	// Properties
	///////////////////////////////////////////////////////////////////////////////////////////////
	private String m_Name = "";
	/**
	 * The name defaults to the empty string, not null, so lookups that call equals on the name
	 * work for default instances. The value defaults to null.
	 */
	private String m_Value = null;


	// Constructors
	///////////////////////////////////////////////////////////////////////////////////////////////
	public WebServiceParam() {
	}
	
	public WebServiceParam(String pName, String pValue) {
		this.m_Name = pName;
		this.m_Value = pValue;
	}
	

	// Accessors
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setName(String m_Name) {
		this.m_Name = m_Name;
	}

	public String getName() {
		return m_Name;
	}

	public void setValue(String m_Value) {
		this.m_Value = m_Value;
	}

	public String getValue() {
		return m_Value;
	}
}
