/*
 * Declares a connector class that has no fields or methods.
 */
package es.raldetec.amplus.communications.Connectors;

public class FTPConnector 
{
}
