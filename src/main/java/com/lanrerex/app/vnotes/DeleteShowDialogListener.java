/*
 * Click handler that asks the delete form to show its empty-deleted-folder dialog, regardless of
 * which button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteShowDialogListener implements DialogInterface.OnClickListener {
	
	final CM_VnoteDeleteForm form;
	DeleteShowDialogListener(CM_VnoteDeleteForm f) {
		form = f;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		form.showDialog(CM_VnoteDeleteForm.EMPTY_DELETED_FOLDER);
	}
}
