/*
 * Orders SortEntry objects by ascending sort time, with ties broken by ascending id. For example,
 * (time 5, id 2) comes before (time 5, id 7), which comes before (time 6, id 1).
 */
package com.lanrerex.app.vnotes;

import java.util.Comparator;

public final class SortEntryComparator implements Comparator {
	
	@Override
	public final int compare(final Object a, final Object b) {
		final SortEntry sortA = (SortEntry)a;
		final SortEntry sortB = (SortEntry)b;
		
		final int idA = sortA.getId();
		final int idB = sortB.getId();

		final long timeA = sortA.getSortTime();
		final long timeB = sortB.getSortTime();
		
		// Order by sort time, then by id
		int result = -1;
		if (timeA < timeB) {
			return result;
		} else if (timeA > timeB) {
			return 1;
		} else if (idA < idB){
			return -1;
		} else if (idA > idB) {
			return 1;
		}
				
		return 0;
	}
	
}
