/*
 * Handles the broadcast of a fired wakeup alarm. It passes the event number to the scheduler's
 * listener, then arms the next alarm: it either repeats the same event or, after a one-shot alarm,
 * picks the repeating event with the smallest interval.
 */
package com.dallenia.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

final class AlarmReceiver extends BroadcastReceiver {
	final AlarmScheduler scheduler;
	
	AlarmReceiver(AlarmScheduler scheduler){
		this.scheduler = scheduler;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if(extras != null) {
			if(scheduler.listener != null)
				scheduler.listener.onWakeup(extras.getInt("ALARM_WAKEUP_EVENT"));
			// A missing flag counts as one-shot. Only alarms armed by schedule carry false, and
			// those re-record their event with the same interval.
			if(extras.getBoolean("WAKEUP_TYPE_ONCE", true) == false){
				scheduler.schedule(extras.getInt("ALARM_WAKEUP_EVENT"), extras.getInt("ALARM_WAKEUP_OFF_TIME"));
			} else {
				Map<Integer, Integer> collapsedOffsets = new HashMap();
				for (Iterator it = scheduler.pendingOffsets.entrySet().iterator(); it.hasNext();) {
			        Entry<?, ?> pairs = (Entry<?, ?>)it.next();
			        collapsedOffsets.put((Integer)pairs.getKey(), (Integer)pairs.getValue());
			  	}
				
				// Entries sort by interval, smallest first. Equal intervals compare as equal, so
				// only one of them is kept, and an empty set arms nothing.
				Set<Entry<?, ?>> offsetEventSet = new TreeSet(new IntValueComparator(scheduler));

				offsetEventSet.addAll(collapsedOffsets.entrySet());
				Entry<?,?> entry = null;
				if (!offsetEventSet.isEmpty()) {
					entry = (Entry<?,?>)(offsetEventSet.toArray()[0]);
				}
				if(entry != null){
					scheduler.schedule((Integer)entry.getKey(), (Integer)entry.getValue());
				}
			}
		}
	}
}
