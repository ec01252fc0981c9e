/*
 * Click handler that starts the delete form's delete timer; the dialog and button arguments are
 * ignored.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteRetryListener implements DialogInterface.OnClickListener {
	
	final CM_VnoteDeleteForm form;
	DeleteRetryListener(CM_VnoteDeleteForm form) {
		this.form=form;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		form.startDeleteTimer();
	}

}
