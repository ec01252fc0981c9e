/*
 * Closes the inbox move form when Search or Back is released in its dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Helper class to handle the key listener for <code>CM_VnoteInboxMoveForm</code>.
 */
final class InboxMoveKeyListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInboxMoveForm form;

	InboxMoveKeyListener(CM_VnoteInboxMoveForm inboxMoveForm) {
		form = inboxMoveForm;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean callSuper = false;
		// Only the key-up of Search or Back finishes the move and counts as consumed. Key-down and
		// all other keys return false, so the dialog's default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				form.finishMove();
				callSuper = true;
			}
		}
		return callSuper;
	}
}
