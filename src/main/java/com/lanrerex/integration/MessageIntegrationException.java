package com.lanrerex.integration;

/**
 * Exception with message, which doesn't contain inner exception instance.
 */
public final class MessageIntegrationException extends BaseIntegrationException
{

	/**
	 * Constructor.
	 * 
	 * @param message the exception message.
	 */
	public MessageIntegrationException(String message)
	{
		super(message);
	}

}
