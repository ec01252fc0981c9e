/*
 * Dialog click handler that re-runs the deleted-folder form's pending-item check on any button
 * press.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RestoreClickListener implements DialogInterface.OnClickListener {
	RestoreClickListener(CM_DeletedFolderForm folder) {
		super();
		this.folder = folder;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		this.folder.checkPendingItems();
	}

	final CM_DeletedFolderForm folder;
}
