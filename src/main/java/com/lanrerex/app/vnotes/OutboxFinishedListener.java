/*
 * Finishes the outbox activity when any button of its dialog is clicked. The button id is not
 * checked.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxFinishedListener implements DialogInterface.OnClickListener {
	
	final CM_VnoteOutbox outbox;
	
	OutboxFinishedListener(final CM_VnoteOutbox observer) {
		outbox = observer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		outbox.finish();
	}
};
