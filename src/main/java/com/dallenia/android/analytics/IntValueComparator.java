/*
 * Orders map entries by their Integer values, smallest first, so AlarmReceiver can take the
 * smallest repeating interval. Entries with equal values compare as equal.
 */
package com.dallenia.android.analytics;

import java.util.Comparator;
import java.util.Map;

final class IntValueComparator implements Comparator {
	final AlarmScheduler scheduler;
	
	IntValueComparator(AlarmScheduler scheduler){
		this.scheduler = scheduler;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final int compare(Object a, Object b) {
		Map.Entry<Integer, Integer> e1 = (Map.Entry<Integer, Integer>) a;
		Map.Entry<Integer, Integer> e2 = (Map.Entry<Integer, Integer>) b;
		return ((Integer)e1.getValue()).compareTo((Integer)e2.getValue());
	}
};
