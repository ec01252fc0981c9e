package com.lanrerex.integration;

/**
 * The <code>UnspecifiedException</code> is an error without further details.
 */
public final class UnspecifiedException extends IntegrationException 
{
	/**
	 * Message is null; being protected in a final class, only same-package code can create it.
	 */
	protected UnspecifiedException()
	{
		super(null);
	}
}
