package com.cysario.adlib;

final class DataBlock
{
	final AdRequestBase source;
	public byte[] data;
	public int size;

	/**
	 * Starts empty: data stays null and size zero until a caller fills them.
	 */
	private DataBlock(AdRequestBase reqSource)
	{
		source = reqSource;
		data = null;
		size = 0;
	}

	// Package-visible entry point for the private constructor; the byte argument is ignored.
	DataBlock(AdRequestBase reqSource, byte unused)
	{
		this(reqSource);
	}
}
