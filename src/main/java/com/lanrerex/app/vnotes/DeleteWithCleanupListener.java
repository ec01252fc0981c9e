/*
 * On click, empties the deleted folder through VnoteUtils with the application context, then
 * starts the form's delete timer, in that order.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.content.DialogInterface;

final class DeleteWithCleanupListener implements DialogInterface.OnClickListener {
	
	final CM_VnoteDeleteForm form;
	
	DeleteWithCleanupListener(CM_VnoteDeleteForm f) {
		form = f;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		Context context = form.getApplicationContext();
		VnoteUtils.emptyDeletedFolder(context);
		
		form.startDeleteTimer();
	}
	
}
