/*
 * Keeps one AlarmManager alarm armed for the nearest of two kinds of wakeup: repeating events,
 * whose intervals count from lastMarkTime, and one-shot upload retries, whose remaining seconds
 * count from lastRelativeTime. Each public call records an offset, finds the earliest due time
 * across both maps and replaces the previously armed alarm with it. AlarmReceiver reads
 * pendingOffsets and calls back into schedule when an alarm fires. start must run before any other
 * method, and shutdown nulls the maps, so only a new start may follow it.
 */
package com.dallenia.android.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

/*
 * 	AlarmScheduler:
 * 		Facilitates the registration and execution of application wakeups
 * 
 */
public final class AlarmScheduler {
	private PendingIntent pendingAlarm;
	private Context context;
	private AlarmReceiver receiver;
	/**
	 * Repeating events mapped to their interval in seconds. AlarmReceiver reads it to pick the
	 * next repeating alarm.
	 */
	HashMap pendingOffsets;
	/**
	 * One-shot events mapped to the seconds still left, as of lastRelativeTime.
	 */
	private HashMap remainingOffsets;
	private long lastMarkTime;
	private long lastRelativeTime;
	private final String wakeupAction = "Intent.AnalyticsEngineScheduler.AlarmReceiver.WAKEUP";
	private final String offTimeExtra = "ALARM_WAKEUP_OFF_TIME";
	private final String onceExtra = "WAKEUP_TYPE_ONCE";
	private final String eventExtra = "ALARM_WAKEUP_EVENT";
	private final int minDelaySeconds = 60;
	private final int maxDelaySeconds = 3600;
	WakeupListener listener = null;
	
	private void recordOffset(int event, int offTime, boolean relative){
		long currentTime = SystemClock.elapsedRealtime();
		if(relative){
			// Negated seconds since the last relative update, used to age every stored offset.
			// With lastRelativeTime at 10000 ms and now at 70000 ms, delta is -60, so 600 becomes
			// 540 and 50 becomes -10 and is dropped.
			int delta = (int)((lastRelativeTime - currentTime) / 1000);
			HashMap collapsedOffsets = new HashMap();
			for (Iterator it = remainingOffsets.entrySet().iterator(); it.hasNext();) {
		        Entry<?, ?> pairs = (Entry<?, ?>)it.next();
		        if((Integer)pairs.getValue() + delta > 0)
		        	collapsedOffsets.put(pairs.getKey(), (Integer)pairs.getValue() + delta);
		  	}
			this.remainingOffsets = collapsedOffsets;
			this.remainingOffsets.put(event, offTime);
			this.lastRelativeTime = currentTime;
		}else{
			this.lastMarkTime = currentTime;
			this.pendingOffsets.put(event, offTime);
		}
	}
	
	private void scheduleAlarm(int event, long delay, boolean once, int offTime){
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// delay is in seconds. The trigger uses the elapsed-realtime clock, and the alarm type
		// wakes the device when it fires.
		long delayTime = SystemClock.elapsedRealtime() + 1000 * (long)delay;
		Intent intent = new Intent(wakeupAction);
		intent.putExtra(onceExtra, once);
		intent.putExtra(eventExtra, event);
		intent.putExtra(offTimeExtra, offTime);
		// Only one alarm is armed at a time, so the earlier one is cancelled before the new one
		// replaces it.
		if(this.pendingAlarm != null)
			manager.cancel(this.pendingAlarm);
		this.pendingAlarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delayTime, this.pendingAlarm);
	}
	
	private long computeNextDelay(){
		HashMap offsetEventMap = new HashMap();
		for (Iterator it = remainingOffsets.entrySet().iterator(); it.hasNext();) {
	        Entry<?, ?> pairs = (Entry<?, ?>)it.next();
	        // Each entry is mapped to its due time in ms, keyed by the entry itself. One-shot
	        // entries use lastRelativeTime plus the offset, and repeating ones use lastMarkTime
	        // plus the offset.
	        offsetEventMap.put(pairs, this.lastRelativeTime + ((Integer)pairs.getValue())*1000);
	 	}
		for (Iterator it = pendingOffsets.entrySet().iterator(); it.hasNext();) {
	        Entry<?, ?> pairs = (Entry<?, ?>)it.next();
	        offsetEventMap.put(pairs, this.lastMarkTime + ((Integer)pairs.getValue())*1000);
	 	}
		Set<Entry<?, ?>> offsetEventSet = new TreeSet(new LongValueComparator(this));
		offsetEventSet.addAll(offsetEventMap.entrySet());
		// With lastMarkTime 100000 and a repeating 3600 s entry (due 3700000), and
		// lastRelativeTime 200000 with a one-shot 600 s entry (due 800000), the one-shot sorts
		// first and 600 is returned. With both maps empty the result stays 0.
		long delay = 0;
		if (!offsetEventSet.isEmpty()) {
			Entry<?,?> entry = (Entry<?,?>)(offsetEventSet.toArray()[0]);
			// the key is the original offset entry; its value is the delay in seconds
			delay = (Integer)((Entry<?,?>)entry.getKey()).getValue();
		}
		return delay;
	}

	public final void shutdown(){
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if(this.pendingAlarm != null){
			manager.cancel(this.pendingAlarm);
			this.pendingAlarm = null;
		}
		context.unregisterReceiver(this.receiver);
		this.receiver = null;
		this.pendingOffsets.clear();
		this.pendingOffsets = null;
		this.remainingOffsets.clear();
		this.remainingOffsets = null;
	}
	
	public final void schedule(int event, int offTime){
		recordOffset(event, offTime, false);
		scheduleAlarm(event, computeNextDelay(), false, offTime);
	}
	
	public final void start(Context context, WakeupListener listener){
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.pendingOffsets = new HashMap();
		this.remainingOffsets = new HashMap();
		this.receiver = new AlarmReceiver(this);
		this.context.registerReceiver(this.receiver, new IntentFilter(this.wakeupAction));
		// Both clocks start now, so the first offsets count from start.
		this.lastMarkTime = SystemClock.elapsedRealtime();
		this.lastRelativeTime = SystemClock.elapsedRealtime();
	}

	// event 5 is the wakeup event handled by AnalyticsWorker
	public final long scheduleNextUpload(){
		// Each retry moves the upload into a later band chosen by its current offset. Under 30 min
		// gives 30 to 40 min, under 1 h gives 60 to 80 min, under 2 h gives 120 to 150 min, and
		// otherwise it is 240 to 270 min. A first retry waits 10 to 15 min. For example, a current
		// 700 s lands between 1800 and 2399 s.
		if(remainingOffsets.containsKey(5)){ 
			int currentOff = (Integer)remainingOffsets.get(5);
			int newOff;
			if(currentOff < 30*60){
				newOff = (int)(Math.random() * 10 * 60) + 30 * 60;
			}else if(currentOff < 60*60){
				newOff = (int)(Math.random() * 20 * 60) + 60 * 60;
			}else if(currentOff < 2*60*60){
				newOff = (int)(Math.random() * 30 * 60) + 2 * 60 * 60;
			}else{
				newOff = (int)(Math.random() * 30 * 60) + 4 * 60 * 60;
			}
			recordOffset(5, newOff, true);
		} else{
			recordOffset(5, (int)(Math.random() * 5 * 60) + 10 * 60, true);
		}
		long nextDelay = computeNextDelay();
		// Armed as one-shot with offTime 0, so when it fires AlarmReceiver re-arms the smallest
		// repeating interval instead of repeating this one.
		scheduleAlarm(5, nextDelay, true, 0);
		return nextDelay;
	}
	
	/**
	 * Relies on pendingOffsets holding event 5, which AnalyticsWorker records when it is
	 * constructed.
	 */
	public final void cancelUpload(){
		// The one-shot entry is removed, and the alarm it armed is replaced by the repeating entry
		// for event 5, which stays.
		if(remainingOffsets.remove(Integer.valueOf(5)) != null)
			schedule(5, (Integer)pendingOffsets.get(5));
	}

}
