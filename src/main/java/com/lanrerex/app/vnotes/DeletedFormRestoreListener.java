/*
 * Handles a click by scheduling the next restore step and updating the progress text. It posts
 * message 1 to the form's handler after a 10 ms delay, then shows dialog 1. It rewrites the
 * progress message only while items remain and the progress dialog is showing.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class DeletedFormRestoreListener implements DialogInterface.OnClickListener {
	
	final CM_DeletedForm form;

	DeletedFormRestoreListener(CM_DeletedForm aForm) {
		this.form = aForm;
	}
	
	
	/* --- DialogInterface.OnClickListener impl --- */	
	
    @Override
    public final void onClick(final DialogInterface dialog, final int i) {
		Message restoreMessage = Message.obtain();
		restoreMessage.what = 1;
			  		
		final int RESTORE_DELAY_MS = 10;
		form.handler.sendMessageDelayed(restoreMessage, RESTORE_DELAY_MS);
														
		form.showDialog(1);
		   			
		// restoreCount is the number of items already restored, so the message names the next one.
		// With restoreCount 2 and totalSelected 5, the text is built from 3 and 5.
		if(form.restoreCount < form.totalSelected && form.progressDialog!=null && form.progressDialog.isShowing())//not last box
		{
			String progressMsg = VnoteManager.formatQuantityString(
				form.getApplicationContext(), 
				R.plurals.dialog_message_multi_restore,
				form.totalSelected,
				form.restoreCount + 1, 
				form.totalSelected
			);
			
	    	form.progressDialog.setMessage(progressMsg);
		}
    }
	
}
