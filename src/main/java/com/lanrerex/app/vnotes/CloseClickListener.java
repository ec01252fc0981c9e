/*
 * Dialog click handler that hands any button press to the deleted-folder form's handleDialogClick,
 * whichever button it was.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
	CloseClickListener(CM_DeletedFolderForm folder) {
		super();
		this.folder = folder;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		this.folder.handleDialogClick();
	}

	final CM_DeletedFolderForm folder;
}
