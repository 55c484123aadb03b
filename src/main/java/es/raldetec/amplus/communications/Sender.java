package es.raldetec.amplus.communications;

import es.raldetec.amplus.communications.Connectors.TargetConnector;

public class Sender {
	public void send(TargetConnector data){}
	
	/**
	 * The XML is not read yet, so any configuration passed in is ignored for now.
	 */
	public void setConfiguration(String xmlConfigutation)
	{
		// Hay que traspasar el XML a una estructura aqui y configurar el canal en
		// el core.
	}
}
