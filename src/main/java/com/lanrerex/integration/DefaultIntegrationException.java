package com.lanrerex.integration;

/**
 * Provides default Integration layer exception information.
 */
public final class DefaultIntegrationException extends BaseIntegrationException
{

    /**
     * Constructor.
     */
    protected DefaultIntegrationException()
    {
        // Passes a null message, so getMessage() on this exception returns null.
        super(null);
    }
}
