/*
 * Cancel handler that removes dialog 108 straight from the activity; the owner reference is stored
 * but never read and no queue manager is involved.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelRemove108Listener implements DialogInterface.OnCancelListener {
	CancelRemove108Listener(VnoteDialogManager owner, Activity activity) {
		super();
		this.owner = owner;
		this.activity = activity;
	}
	
	public final void onCancel(DialogInterface dialog) {
		this.activity.removeDialog(108);
	}

	final Activity activity;

	final VnoteDialogManager owner;
}
