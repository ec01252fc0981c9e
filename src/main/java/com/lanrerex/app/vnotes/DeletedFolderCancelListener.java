/*
 * Handles a dialog button click by calling refreshAfterRestore and then showRestoreResult on its
 * CM_DeletedFolderForm, in that order. The dialog and the button index are not used.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedFolderCancelListener implements DialogInterface.OnClickListener {
	
	final CM_DeletedFolderForm form;

	DeletedFolderCancelListener(CM_DeletedFolderForm aForm) {
		this.form = aForm;
	}
	
	
	/* --- DialogInterface.OnClickListener impl --- */	
	
    @Override
    public final void onClick(final DialogInterface dialog, final int i) {
		form.refreshAfterRestore();
		form.showRestoreResult();
    }
	
}
