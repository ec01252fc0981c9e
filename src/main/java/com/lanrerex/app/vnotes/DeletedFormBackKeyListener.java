/*
 * Key listener for a CM_DeletedForm dialog that treats releasing the back key as ending the
 * restore. It finishes the restore, shows the done toast and removes dialog 5 through the
 * activity.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeletedFormBackKeyListener implements DialogInterface.OnKeyListener {
	
	final CM_DeletedForm form;

	DeletedFormBackKeyListener(CM_DeletedForm aForm) {
		this.form = aForm;
	}

	
	/* --- DialogInterface.OnKeyListener impl --- */
	
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
    	boolean processed = true;//default sink

    	if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) { 
    		form.onRestoreFinished();
    	    
    		form.showRestoreDoneToast();

    		form.removeDialog(5);
    	}else{
    		// Other keys, and the back key's down event, return false so the dialog handles them
    		// itself.
    		processed = false;//propagate if unknown
    	}
    	
    	return processed;
    }
	
}
