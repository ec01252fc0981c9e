package com.lanrerex.integration;

/**
 * <p>
 * Byte array holder.
 * </p>
 * 
 */
public final class ByteArrayHolder
{
	/**
	 * Actual array.
	 */
	public byte[] data = null;

	/**
	 * Actual length.
	 */
	public int length = 0;

	/**
	 * Constructor.
	 */
	public ByteArrayHolder()
	{
	}

	/**
	 * Constructor creating an empty array.
	 * 
	 * @param real The value is just to discriminate against the other
	 * constructor.
	 */
	public ByteArrayHolder(byte real)
	{
		// Sets data to an empty array rather than null; length stays 0.
		this.data = new byte[0];
	}
}
