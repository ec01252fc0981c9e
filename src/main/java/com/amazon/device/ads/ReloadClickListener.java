package com.amazon.device.ads;

import android.view.View;

/**
 * Listens for clicks on the reload button and reloads the view.
 */
final class ReloadClickListener implements View.OnClickListener {
	/** The MRAID host. */
    final MraidHost host;

    /**
     * Construct a ReloadClickListener.
     *
     * @param host the mraid host.
     */
    ReloadClickListener(MraidHost host) {
        this.host = host;
    }

	/**
	 * Runs when the reload button is clicked.
	 *
	 * Reloads the web page.
	 *
	 * @param view the clicked view.
	 */
    @Override
    public final void onClick(View view) {
        // Reloads whatever the host's web view currently shows. The clicked view argument is not
        // used.
        this.host.webView.reload();
    }
}
