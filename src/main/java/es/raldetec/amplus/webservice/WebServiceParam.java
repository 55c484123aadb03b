/*
 * Holds one name/value pair for a web service call; the no-argument constructor leaves the name
 * empty and the value null until the setters run.
 */
package es.raldetec.amplus.webservice;

public class WebServiceParam {
	
	private String m_Name ="";
	private String m_Value = null;
	
	public WebServiceParam(){
		super();
	}
	
	public WebServiceParam(String pName, String pValue){
		super();
		m_Name = pName;
		m_Value = pValue;
	}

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
