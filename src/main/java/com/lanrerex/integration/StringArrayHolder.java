package com.lanrerex.integration;

/**
 * 
 * The string array holder.
 */
public final class StringArrayHolder
{
	/**
	 * the count member
	 */
	public int count = 0;

	/**
	 * the items names array
	 */
	public String[] names = null;
};
