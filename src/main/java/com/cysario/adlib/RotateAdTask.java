/*
 * One rotation step for an ad view. With ads enabled and the view open, it requests a fresh ad.
 * With ads disabled, it collapses and empties the view.
 */
package com.cysario.adlib;

final class RotateAdTask implements Runnable {
	
	final AdView view;

	RotateAdTask(AdView view) {
		this.view = view;
	}

	public final void run() {
		AdLog.debug(view.TAG(), "mRotateAdTask.run()");
		if(AppPrefs.getBoolean(view.getContext(), "ads_enabled")) {
			if(view.isPaused) {
				if (AdLog.getInstance().isLoggable(4)) {
					AdLog.info(view.TAG(), "mRotateAdTask.run(), isPaused=true THIS SHOULD NOT BE HAPPENING");
				}
			} else if(view.isClosed) {
				AdLog.debug(view.TAG(), "mRotateAdTask.run(), isClosed=true");
				// getHandler returns null while the view is detached, and then no retry is posted.
				if(view.getHandler() != null)
					view.getHandler().postDelayed(new ResumeRotateTask(this), 25000);
			} else {
				view.requestAd(true);
			}
		} else {
			if(!view.isFixedHeight()) {
				if(view.getLayoutParams() != null)
					view.getLayoutParams().height = 0;
			}
			view.removeAllViews();
		}
	}

}
