/*
 * Removes the outbox save-as-contact dialog on any button click, so it is built fresh the next
 * time it is shown.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxCancelListener implements DialogInterface.OnClickListener {
	
	final CM_VnoteOutbox outbox;
	
	OutboxCancelListener(final CM_VnoteOutbox observer) {
		outbox = observer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		outbox.removeDialog(CM_VnoteOutbox.DIALOG_SAVEASCONTACT_ID);
	}
};
