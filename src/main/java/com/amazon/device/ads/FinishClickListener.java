package com.amazon.device.ads;

import android.view.View;

/**
 * Listens for clicks on the finish button and finishes the host activity.
 */
final class FinishClickListener implements View.OnClickListener {
	/** The MRAID host. */
    final MraidHost host;

    /**
	 * Construct a FinishClickListener.
	 */
    FinishClickListener(MraidHost host) {
        this.host = host;
    }

	/**
	 * Runs when the finish button is clicked.
	 *
	 * Finishes the host activity.
	 *
	 * @param view the clicked view.
	 */
    @Override
    public final void onClick(View view) {
    	// Finishes the whole host activity, not just the ad view. The clicked view argument is not
    	// used.
    	this.host.activity.finish();
   	}
}
