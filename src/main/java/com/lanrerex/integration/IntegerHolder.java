package com.lanrerex.integration;

/**
 * <p>
 * Integer holder.
 * </p>
 */
public final class IntegerHolder
{
	/**
	 * Actual value placeholder.
	 */
	public int value = 0;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 */
	public IntegerHolder()
	{
	}

	/**
	 * <p>
	 * Constructor.
	 * 
	 * @param value Value to set.
	 * </p>
	 */
	public IntegerHolder(int value)
	{
		// Like IntHolder, a mutable int cell for passing out values.
		this.value = value;
	}
}
