package com.lanrerex.integration;

/**
 * Missing file identificator exception.
 */
public final class MissingFileIdException extends BaseIntegrationException
{

	/**
	 * Constructor.
	 */
	public MissingFileIdException()
	{
		// The message is fixed; there is no cause.
		super("No file name ID available");
	}

}
