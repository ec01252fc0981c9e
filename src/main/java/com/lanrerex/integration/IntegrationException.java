package com.lanrerex.integration;

/**
 * Exception to be thrown when error detected.
 *
 */
public class IntegrationException extends Exception 
{
    /**
     * Previous cause exception.
     */
    public Throwable cause = null;
    
    /**
     * Constructs IntegrationException based on <i>message</i> parameter.
     * @param message Text description of the error.
     */
    public IntegrationException(String message)
    {
        super(message);

    }
    
    /**
     * Constructs IntegrationException based on <i>message</i> and <i>cause</i> exception.
     * @param message Text description of the error.
     * @param cause Previous exception cause of this error.
     */
    public IntegrationException(String message, Exception cause)
    {
        // Calls super without the cause, so Throwable's getCause() and stack traces do not show
        // it; readers must use the public field.
        super(message);
        this.cause = cause;
    }
}
