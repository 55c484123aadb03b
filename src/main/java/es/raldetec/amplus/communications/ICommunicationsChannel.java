/*
 * Declares an open and close pair with no arguments or return values.
 */
package es.raldetec.amplus.communications;

public interface ICommunicationsChannel {

	public void open();
	public void close();
}
