/*
 * Consumes every key event in the dialog it is set on, so Back and every other key do nothing
 * there.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class OutboxKeyListener implements DialogInterface.OnKeyListener {
	
	final CM_VnoteOutbox outbox;
	
	OutboxKeyListener(final CM_VnoteOutbox observer) {
		outbox = observer;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
