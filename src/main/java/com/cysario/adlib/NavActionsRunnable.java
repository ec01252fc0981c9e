/*
 * Wraps an AdActivity so that running it passes that activity's navactions to
 * DensityUtil.delayedAction with a delay of zero.
 */
package com.cysario.adlib;

final class NavActionsRunnable implements Runnable {
	final AdActivity activity;

	NavActionsRunnable(AdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
        DensityUtil.delayedAction(activity.navactions, 0L);
    }
}
