/*
 * Raised when no file name ID is available; carries a fixed message.
 */
package com.lanrerex.integration;

public final class NoFileNameIdException extends IntegrationException {

	public NoFileNameIdException() {
		super("No file name ID available");
	}

}
