/*
 * Implements ICommunicationsChannel for WiFi; both open and close currently perform no action.
 */
package es.raldetec.amplus.communications.Channels;

import es.raldetec.amplus.communications.ICommunicationsChannel;

public class ChannelWiFi implements ICommunicationsChannel
{

	@Override
	public void open() 
	{	

	}

	@Override
	public void close()
	{

	}
}
