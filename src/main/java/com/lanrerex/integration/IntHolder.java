package com.lanrerex.integration;

/**
 * <p>
 * Integer holder.
 * </p>
 * 
 */
public final class IntHolder
{
	/**
	 * Actual value placeholder.
	 */
	public int value = 0;

	/**
	 * <p>Constructor.</p>
	 */
	public IntHolder()
	{
	}

	/**
	 * <p>Constructor.</p>
	 * 
	 * @param value Value to set.
	 */
	public IntHolder(int value)
	{
		// Holds a primitive int, so callers can read back a value set by the callee.
		this.value = value;
	}

}
