/*
 * Orders map entries by their Long values, smallest first, so AlarmScheduler can take the entry
 * with the earliest due time. Equal times compare as equal.
 */
package com.dallenia.android.analytics;

import java.util.Comparator;
import java.util.Map;

final class LongValueComparator implements Comparator {
	final AlarmScheduler scheduler;
	
	LongValueComparator(AlarmScheduler scheduler){
		this.scheduler = scheduler;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final int compare(Object a, Object b) {
		Map.Entry<Integer, Long> e1 = (Map.Entry<Integer, Long>) a;
		Map.Entry<Integer, Long> e2 = (Map.Entry<Integer, Long>) b;
		return ((Long)e1.getValue()).compareTo((Long)e2.getValue());
	}
};
