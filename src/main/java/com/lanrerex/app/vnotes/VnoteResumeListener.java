package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Dialog button handler that calls the host's onResume directly, outside the normal lifecycle
 * order.
 */
final class VnoteResumeListener implements DialogInterface.OnClickListener {
	/**
	 * Main context that is corresponsible to handle methods
	 * for callback implementation
	 */
	final CM_VnoteRecordForm host;

	/**
	 * Default constructor
	 * @param host
	 */
	VnoteResumeListener(CM_VnoteRecordForm host) {
		this.host = host;
	}

	/**
	 * Callback function for handling click event.
	 * Simply calls onResume on the host.
	 * @param dialogInterface
	 * @param which
	 */
	public final void onClick(DialogInterface dialogInterface, int which) {
		host.onResume();
	}
}
