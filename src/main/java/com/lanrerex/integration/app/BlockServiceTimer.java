/*
 * Keeps CM_Service.blockingWait raised for a bounded time by posting itself on CM_App.messages.
 * When the delay runs out or a zero time cancels it, threads waiting on the service handler are
 * woken.
 */
package com.lanrerex.integration.app;

import android.os.Handler;

import com.lanrerex.integration.diagnostics.DebugLog;

final class BlockServiceTimer implements Runnable {
	public final void schedule(Handler service, int time_ms) {
		if(CM_Service.blockingWait) {
			CM_App.messages.removeCallbacks(this);
		}

		// A positive time restarts the wait, capped at 5000 ms, so 8000 becomes 5000. Zero or less
		// ends a pending wait at once.
		if(time_ms > 0) {
			CM_Service.blockingWait = true;
			if(time_ms > 5000) {
				DebugLog.logWarning(23, "BlockService timer must less than 5000ms " + time_ms);
				time_ms = 5000;
			}

			CM_App.messages.postDelayed(this, ((long)time_ms));
		}
		else if(CM_Service.blockingWait) {
			CM_Service.blockingWait = false;
			// notifyAll requires the caller to already hold the monitor of service.
			service.notifyAll();
		}
	}

	// Timer expired: release whoever waits on the service handler.
	@Override
	public final void run() {
		ServiceMessageHandler handler = CM_Service.getHandler();
		if(handler != null) {
			synchronized(handler) {
				CM_Service.blockingWait = false;
				handler.notifyAll();
			}
		}
	}
}
