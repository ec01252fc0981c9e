package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Any button asks the host to retry sending; the pressed index is not inspected.
 */
final class VnoteRetryListener implements DialogInterface.OnClickListener {
	/**
	 * Main context that is corresponsible to handle methods
	 * for callback implementation
	 */
	final CM_VnoteRecordForm host;

	/**
	 * Default constructor
	 * @param host
	 */
	VnoteRetryListener(CM_VnoteRecordForm host) {
		this.host = host;
	}

	/**
	 * Callback function for handling click event.
	 * Simply calls retrySend
	 * @param dialogInterface
	 * @param which
	 */
	public final void onClick(DialogInterface dialogInterface, int which) {
		host.rerecord();
	}
}
