/*
 * Groups four void calls for incoming data, commands, entities and pending data, each with an
 * empty body.
 */
package es.raldetec.amplus.communications;

import es.raldetec.amplus.communications.Connectors.TargetConnector;

public class Receiver 
{
	public void getExternalData(TargetConnector data)
	{ 
		
	}
	
	public void getCommands()
	{
		
	}
	
	public void getEntities()
	{
		
	}
	
	public void getListOfPendingData()
	{
		
	}
}
