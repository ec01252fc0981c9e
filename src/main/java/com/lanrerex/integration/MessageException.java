package com.lanrerex.integration;

/**
 * Exception to be thrown when error detected.
 *
 */
public final class MessageException extends IntegrationException 
{
    
    /**
     * Constructs MessageException based on <i>message</i> parameter.
     * @param message Text description of the error.
     */
    public MessageException(String message)
    {
        // No cause is recorded; the public cause field stays null.
        super(message);
    }
}
