/*
 * Checked exception whose no-argument form uses its own class name as the message.
 */
package es.raldetec.amplus.core.exceptions;

public class SendDataException extends Exception
{
    public SendDataException()
    {
        super("SendDataException");
    }

    public SendDataException(String message)
    {
        super(message);
    }
}
