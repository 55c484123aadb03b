/*
 * Resolves placeholder tokens beginning with "$_" to session values. These are the login of the
 * stored credentials, the current date in the active language's mask, and the user's name and
 * surnames. Missing credentials, a missing user or a missing field resolve to an empty string.
 */
package es.raldetec.amplus.core.globals;

import static es.raldetec.amplus.core.globals.Global._Credentials;
import static es.raldetec.amplus.core.globals.Global._User;

import es.raldetec.amplus.utils.DateTime;

public class SystemVariables {
	
	private static String PREFIX = "$_";
	
	/**
	 * Tags are matched by exact, case-sensitive comparison in getVariable.
	 */
	public class SystemVariableTag{
		public static final String Login = "$_Login";
		public static final String Date = "$_Date";
		public static final String UserName = "$_UserName";
		public static final String UserLastname1 = "$_UserLastName1";
		public static final String UserLastName2 = "$_UserLastName2";
	}
	
	public static String getLogin(){
		return _Credentials != null && _Credentials.getLogin() != null && _Credentials.getLogin() != null ? _Credentials.getLogin() : "";
	}
	
	/**
	 * Converts the current date from "dd/MM/yyyy HH:mm:ss" into the language's date-time mask, so
	 * LanguageManager must have a loaded config.
	 */
	public static String getDate(){
		return DateTime.convertDateTime(DateTime.getAMPlusDateTime(), "dd/MM/yyyy HH:mm:ss", LanguageManager.getDateTimeMask());
	}
	
	public static String getUserName(){
		return _User != null && _User.getNombre() != null ? _User.getNombre() : ""; 
	}
	
	public static String getUserLastName1(){
		return _User != null && _User.getApellido1() != null ? _User.getApellido1() : "";
	}
	
	public static String getUserLastName2(){
		return _User != null && _User.getApellido2() != null ? _User.getApellido2() : "";
	}
	
	/**
	 * Needs more than two characters, so "$_" alone is not a variable, while "$_Anything" passes
	 * even if getVariable has no tag for it.
	 */
	public static boolean isSystemVariable(String value){
		return value != null && value.length() > 2 ? value.startsWith(PREFIX) : false;
	}
	
	/**
	 * Unknown values such as "$_Foo" come back unchanged; the value must not be null, since equals
	 * is called on it.
	 */
	public static String getVariable(String value){
		
		if(value.equals(SystemVariableTag.Login)){
			value = getLogin();
		}
		else if(value.equals(SystemVariableTag.Date)){
			value = getDate();
		}
		else if(value.equals(SystemVariableTag.UserName)){
			value = getUserName();
		}
		else if(value.equals(SystemVariableTag.UserLastname1)){
			value = getUserLastName1();
		}
		else if(value.equals(SystemVariableTag.UserLastName2)){
			value = getUserLastName2();
		}
		
		return value;
	}
}
