/*
 * Starts the outbox multi-delete when the confirmation dialog is clicked. The button index is not
 * checked.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxConfirmDeleteListener implements DialogInterface.OnClickListener {
	
	final CM_VnoteOutbox activity;
	
	OutboxConfirmDeleteListener(final CM_VnoteOutbox observer) {
		activity = observer;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int button) {
		activity.startMultiDelete();
	}
};
