package com.lanrerex.blocking;

/**
 * Code of a command whose trace header CommandTable builds.
 */
public final class CommandCode {
	public int code;

	public CommandCode(int code) {
		this.code = code;
	}
}
