/*
 * Click handler that removes dialog 152 straight from the activity; the owner is stored but never
 * read, and no queue manager is used.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialog152Listener implements DialogInterface.OnClickListener {
	DismissDialog152Listener(VnoteDialogManager owner, Activity activity) {
		super();
		this.owner = owner;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.removeDialog(152);
	}

	final VnoteDialogManager owner;

	final Activity activity;
}
