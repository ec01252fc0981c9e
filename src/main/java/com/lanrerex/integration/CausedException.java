package com.lanrerex.integration;

/**
 * Exception to be thrown when error detected.
 *
 */
public final class CausedException extends IntegrationException 
{
    
    /**
     * Constructs CausedException based on <i>message</i> and <i>cause</i> exception.
     * @param message Text description of the error.
     * @param cause Previous exception cause of this error.
     */
    public CausedException(String message, Exception cause)
    {
        // The cause is kept only in the public field; getCause() still returns null.
        super(message, cause);
    }
}
