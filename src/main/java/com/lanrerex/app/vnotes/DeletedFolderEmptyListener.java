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
    	// Playback stops before the delete, so nothing plays a row that
    	// no longer exists.
    	form.stopPlayback();
	    VnoteUtils.deleteVnoteForDir(
	    	form.getApplicationContext(),
	    	form.selectedItemId,
	    	6
	    );
    	// Requery comes after the delete so the cursor reflects the emptied folder.
    	form.onRequestFinished();
    }
	
}
