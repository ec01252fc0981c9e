/*
 * Click handler for a delete dialog: any button press starts the form's delete timer; the button
 * index is unused.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final CM_VnoteDeleteForm form;
	
	DeleteConfirmListener(CM_VnoteDeleteForm f) {
		form = f;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		form.startDeleteTimer();
	    }
	
}
