/*
 * Mutable holder for an index, a start and end value, and an arbitrary payload, initially zero or
 * null.
 */
package com.lanrerex.vnotes;

public final class Slot {
	public int index = 0;
	
	public long start = 0;

	public long end = 0;

	public Object payload = null;
}
