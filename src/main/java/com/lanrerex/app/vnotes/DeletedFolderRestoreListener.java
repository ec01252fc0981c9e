package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Click handler that restores the item at the form's currently selected position.
 */
final class DeletedFolderRestoreListener implements DialogInterface.OnClickListener {
	
	final CM_DeletedFolderForm form;

	DeletedFolderRestoreListener(CM_DeletedFolderForm aForm) {
		this.form = aForm;
	}
	
	
	/* --- DialogInterface.OnClickListener impl --- */
	
    @Override
    public final void onClick(final DialogInterface dialog, final int i) {
    	// The id is read when the click happens, so it must already have been set when the
    	// dialog opened.
    	form.restoreItem(form.selectedItemId);
    }
	
}
