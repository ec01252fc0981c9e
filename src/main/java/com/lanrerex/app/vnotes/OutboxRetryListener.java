/*
 * Button handler that hands control back to the outbox through onRequestFinished, ignoring the
 * dialog and the button index.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxRetryListener implements DialogInterface.OnClickListener {
	final CM_VnoteOutbox outbox;

	OutboxRetryListener(CM_VnoteOutbox outbox) {
		super();
		this.outbox = outbox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        outbox.onRequestFinished();
    }
}
