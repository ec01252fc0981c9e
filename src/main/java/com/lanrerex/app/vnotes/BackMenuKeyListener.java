/*
 * Dialog key listener that dismisses the deleted-folder form's progress dialog when search or back
 * is released, consuming the event; any other key or action returns false and is left to default
 * handling.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackMenuKeyListener implements DialogInterface.OnKeyListener {
	BackMenuKeyListener(CM_DeletedFolderForm folder) {
		super();
		this.folder = folder;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = true;
		// Search or back key released
		if((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
			this.folder.dismissProgressDialog();
			return handled;
		}
		
		handled = false;
		return handled;
	}

	final CM_DeletedFolderForm folder;
}
