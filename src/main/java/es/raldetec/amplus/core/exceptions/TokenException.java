/*
 * Checked exception; the no-argument form uses its class name as message.
 */
package es.raldetec.amplus.core.exceptions;

public class TokenException extends Exception
{
    public TokenException()
    {
        super("TokenException");
    }

    public TokenException(String message)
    {
        super(message);
    }
}
