package com.lanrerex.integration;

/**
 * <p>
 * Long holder.
 * </p>
 * 
 */
public final class LongHolder
{
	/**
	 * Actual value placeholder.
	 */
	public long value = 0;

	/**
	 * Constructor.
	 */
	public LongHolder()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param real The value is just to discriminate against the other
	 * constructor.
	 */
	public LongHolder(byte real)
	{
	}
}
