/*
 * Receives the event number carried by each fired wakeup alarm.
 */
package com.dallenia.android.analytics;

public interface WakeupListener {
	void onWakeup(int message);
};
