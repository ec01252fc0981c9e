/*
 * Key listener that consumes no keys: onKey returns false for every event, so the dialog's default
 * key handling runs.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeletedFolderKeyListener implements DialogInterface.OnKeyListener {
	DeletedFolderKeyListener(CM_DeletedFolderForm folder) {
		super();
		this.folder = folder;
	}
	
	public final boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
		return false;
	}

	final CM_DeletedFolderForm folder;
}
