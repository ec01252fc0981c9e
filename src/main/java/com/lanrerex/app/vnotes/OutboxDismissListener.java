/*
 * Closes the outbox activity whenever the dialog it is attached to is dismissed, however that
 * happens.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxDismissListener implements DialogInterface.OnDismissListener {
	
	final CM_VnoteOutbox outbox;
	
	OutboxDismissListener(final CM_VnoteOutbox observer) {
		outbox = observer;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		outbox.finish();
	}
};
