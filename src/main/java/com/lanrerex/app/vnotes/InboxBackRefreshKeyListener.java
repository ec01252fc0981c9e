package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * On Back release, removes dialog 41, then runs the inbox's onOperationsFinished and
 * showMovedToSdToast, and consumes the event.
 */
final class InboxBackRefreshKeyListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxBackRefreshKeyListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP)){
		    result = true;
		    // InboxReloadDataClickListener makes the same two calls that follow, but without
		    // removing a dialog.
		    inbox.removeDialog(41);
		    inbox.onOperationsFinished();
		    inbox.showMovedToSdToast();
		}
		return result;
	}
}
