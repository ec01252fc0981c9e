package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Click handler that empties the deleted folder: it clears the selection, deletes from folder 6
 * and then requeries so the list shows the change.
 */
final class DeletedFolderEmptyListener implements DialogInterface.OnClickListener {
	
	final CM_DeletedFolderForm form;

	DeletedFolderEmptyListener(CM_DeletedFolderForm aForm) {
		this.form = aForm;
	}
	
	
	/* --- DialogInterface.OnClickListener impl --- */	
	
    @Override
    public final void onClick(final DialogInterface dialog, final int i) {
    	// The selection is cleared before the delete, so no stale selection points at a row that
    	// no longer exists.
    	form.resetSelection();
	    VnoteUtils.deleteFromFolder(
	    	form.getApplicationContext(),
	    	form.selectedItemId,
	    	6
	    );
    	// Requery comes after the delete so the cursor reflects the emptied folder.
    	form.requery();
    }
	
}
