/*
 * Handles a button click by ending the restore and showing the done toast. Unlike
 * DeletedFormBackKeyListener, it does not call removeDialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedFormCancelListener implements DialogInterface.OnClickListener {
	
	final CM_DeletedForm form;

	DeletedFormCancelListener(CM_DeletedForm aForm) {
		this.form = aForm;
	}
	
	
	/* --- DialogInterface.OnClickListener impl --- */
	
	@Override
	public final void onClick(final DialogInterface dialog, final int i) {
		form.onRestoreFinished();
		form.showRestoreDoneToast();
	}
	
}
