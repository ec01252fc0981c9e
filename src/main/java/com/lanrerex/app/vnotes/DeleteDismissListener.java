/*
 * Starts the delete form's delete timer whenever the dialog button it is attached to is pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteDismissListener implements DialogInterface.OnClickListener {

	final CM_VnoteDeleteForm form;
	
	DeleteDismissListener(CM_VnoteDeleteForm form) {
		this.form = form;
	}
	
	public final void onClick(DialogInterface dialog, int whichButton) {
		form.startDeleteTimer();
	}
	
}
