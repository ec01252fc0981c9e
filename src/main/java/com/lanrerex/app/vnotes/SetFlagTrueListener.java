/*
 * On a button click, removes dialog 134 from the Activity, then turns auto-forward on.
 * ResetDialog134FalseListener does the same but passes false.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class SetFlagTrueListener implements DialogInterface.OnClickListener {

	final VnoteDialogManager screen;
	final Activity activity;

	SetFlagTrueListener(VnoteDialogManager screen, Activity activity) {
		super();
		this.screen = screen;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		activity.removeDialog(134);
		VnoteDialogManager.setAutoForwardEnabled(true);
	}
}
