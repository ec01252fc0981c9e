/*
 * Resets the overlay's tap counter. When exactly eight taps were counted, it first switches the
 * log level to 0 if level 4 is loggable, and to 6 otherwise.
 */
package com.cysario.adlib;

final class OverlayCountResetTask implements Runnable {

	final AdOverlay overlay;

	OverlayCountResetTask(AdOverlay overlay) {
		this.overlay = overlay;
	}

	public final void run() {
		
		// eight taps toggle the log level
		if(overlay.mCount == 8) {
			if (AdLog.getInstance().isLoggable(4)) {
				AdLog.getInstance().setLogLevel(0);
			} else {
				AdLog.getInstance().setLogLevel(6);
			}
		}
		
		overlay.mCount = 0;
	}
}
