package com.lanrerex.integration.message;

/**
 * Defines methods that must be implemented by a message filter. 
 * 
 */
public interface MessageFilter
{
    /**
     * Passes a message to the filter. 
     * 
     * @param message the message
     * @return the filter's result for the message
     */
    boolean accept( OutgoingMessage message );
}
