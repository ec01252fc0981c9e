/*
 * Dialog click handler that clears the delete form's list selection, whichever button fired it.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteActionListener implements DialogInterface.OnClickListener {

	
	final CM_VnoteDeleteForm form;
	DeleteActionListener(CM_VnoteDeleteForm f) {
		form = f;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		form.clearSelection();
	}
}
