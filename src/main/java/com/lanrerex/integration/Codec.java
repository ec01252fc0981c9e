package com.lanrerex.integration;

import java.io.IOException;

/**
 * <p>
 * Base class for transmission codec implementations.
 * </p>
 * 
 */
public abstract class Codec
{
	/**
	 * <p>
	 * Allows a native wrapper to pass on the data itself.
	 * </p>
	 * 
	 * @param data Transmitted or encoded data.
	 * @throws IOException if transmission fails.
	 */
	public abstract void write(byte[] data) throws IOException;

	/**
	 * <p>
	 * Allows a native wrapper to retrieve the data itself.
	 * </p>
	 * 
	 * @return Received or decoded data.
	 * @throws IOException if reading fails.
	 */
	public abstract byte[] read() throws IOException;

	/**
	 * Codec mode.
	 */
	public int mode;
}
