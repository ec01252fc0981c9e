/*
 * Mutable int holder; the byte constructor ignores its argument and leaves the value at 0.
 */
package com.lanrerex.integration.holders;

public class IntRef {

	public int value = 0;
	
	public IntRef()
	{
		value = 0;
	}

	public IntRef(final byte tag)
	{
	}
}
