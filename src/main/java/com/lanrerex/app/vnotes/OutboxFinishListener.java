/*
 * Dialog button handler that closes the outbox activity with finish, whichever button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxFinishListener implements DialogInterface.OnClickListener {
	final CM_VnoteOutbox outbox;

	OutboxFinishListener(CM_VnoteOutbox outbox) {
		super();
		this.outbox = outbox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        outbox.finish();
    }
}
