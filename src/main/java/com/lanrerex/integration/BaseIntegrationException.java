package com.lanrerex.integration;

/**
 * Provides base Integration layer exception information.
 */
public class BaseIntegrationException extends Exception
{

	/**
	 * The wrapped cause.
	 */
	public Throwable cause = null;

	/**
	 * Constructor.
	 * 
	 * @param message the exception message.
	 */
	public BaseIntegrationException(String message)
	{
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param message the exception message.
	 * @param cause the wrapped exception, which is the cause of the current
	 * exception to be thrown.
	 */
	public BaseIntegrationException(String message, Exception cause)
	{
		super(message);

		// Stored in this field instead of being passed to super, so getCause() stays null.
		this.cause = cause;
	}

}
