package com.lanrerex.integration;

/**
 * Wrapped exception which contains inner (system) exception.
 */
public final class WrappedIntegrationException extends BaseIntegrationException
{

	/**
	 * Constructor.
	 * 
	 * @param message the exception message.
	 * @param cause the wrapped exception.
	 */
	public WrappedIntegrationException(String message, Exception cause)
	{
		super(message, cause);
	}

}
