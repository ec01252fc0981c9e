/*
 * Pairs an id with a sort time, for ordering by SortEntryComparator.
 */
package com.lanrerex.app.vnotes;

public final class SortEntry {
	private int id;
	private long sortTime;
	
	/* --- Accessors --- */
	
	public final int getId() {
		return id;
	}
	
	public final long getSortTime() {
		return sortTime;
	}
}
