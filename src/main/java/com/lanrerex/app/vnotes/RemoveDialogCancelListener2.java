package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialogCancelListener2 implements DialogInterface.OnCancelListener {
	/**
	 * Owning dialog manager
	 */
	final VnoteDialogManager dialogHelper;
	
	/**
	 * Main context
	 */
	final Activity activity;
	
	/**
	 * Default constructor
	 * @param dialogHelper
	 * @param activity
	 */
	RemoveDialogCancelListener2(VnoteDialogManager dialogHelper, Activity activity) {
		this.dialogHelper = dialogHelper;
		this.activity = activity;
	}

	/**
	 * Callback method, called when the dialog is cancelled.
	 * It will remove the specific prompt
	 * @param dialogInterface dialog interface
	 */
	public final void onCancel(DialogInterface dialogInterface) {
		// Removing dialog 217 instead of only dismissing it makes the activity create it anew on
		// the next showDialog.
		activity.removeDialog(217);
	}
}
