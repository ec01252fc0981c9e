/*
 * Click handler that removes dialog 108 straight from the activity; the owner is stored but never
 * read, and no queue manager is involved.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog108ClickListener implements DialogInterface.OnClickListener {
	RemoveDialog108ClickListener(VnoteDialogManager owner, Activity activity) {
		super();
		this.owner = owner;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.removeDialog(108);
	}

	final Activity activity;

	final VnoteDialogManager owner;
}
