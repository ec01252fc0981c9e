/*
 * Dialog click handler that starts the delete form's delete timer on any click, ignoring the
 * button.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteCloseListener implements DialogInterface.OnClickListener {

	final CM_VnoteDeleteForm form;
	
	DeleteCloseListener(CM_VnoteDeleteForm f) {
		form = f;
	}
	
	public final void onClick(DialogInterface dialog, int whichButton) {
		form.startDeleteTimer();
	}
	
}
