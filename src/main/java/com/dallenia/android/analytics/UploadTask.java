/*
 * Performs one upload on its own thread and applies the outcome. Success drops the upload retry
 * and may stop analytics. Failure backs off the retry alarm and reports state 2.
 */
package com.dallenia.android.analytics;

import com.lanrerex.integration.logging.Logger;
import com.dallenia.analytics.AnalyticsManager;
import com.dallenia.titan.TitanError;

final class UploadTask implements Runnable {
	final AnalyticsWorker owner;
	
	UploadTask(AnalyticsWorker owner){
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		int result = 0;
		Logger.logDebug(6, "AnalyticsEngine upload thread running.");
    	TitanError rc = owner.titanWrapper.upload();
		Logger.logDebug(6, "AnalyticsEngine upload return %s.", rc.toString());
		if(rc == TitanError.titan_error_success){
			owner.scheduler.cancelUpload();
			if(AnalyticsManager.isAnalyticsDisabled())
				AnalyticsManager.stop();
		}
		else {
			owner.scheduler.scheduleNextUpload();
			result = 2;
		}
		// The pending request is reported here only while running; after stop the stop handler
		// reports it instead.
		synchronized (AnalyticsWorker.class) {
			if(AnalyticsWorker.running){
				owner.networkAvailable = false;
				AnalyticsWorker.engineListener.notifyState(owner.pendingRequest, result);
				owner.pendingRequest = null;
			}
    	}
    	// Cleared before requestFlush, so the replayed cached events are written instead of being
    	// cached again.
    	synchronized (owner.uploadInProgress) {
    		owner.uploadInProgress = false;
		}
    	owner.requestFlush();
		if (owner.wakeLock != null) {
			owner.wakeLock.release();
			owner.wakeLock = null;
		}
	}
}
