/*
 * Consumes every key event, Back included, so keys cannot dismiss the dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class OutboxBlockKeyListener implements DialogInterface.OnKeyListener {
	final CM_VnoteOutbox outbox;

	OutboxBlockKeyListener(CM_VnoteOutbox outbox) {
		super();
		this.outbox = outbox;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
