package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class TrialDialogKeyListener implements DialogInterface.OnKeyListener {
	final VnoteDialogManager factory;
	final Activity activity;

	TrialDialogKeyListener(VnoteDialogManager paramDialogFactory, Activity paramActivity) {
		this.factory = paramDialogFactory;
		this.activity = paramActivity;
	}

	@Override
	public final boolean onKey(DialogInterface paramDialogInterface,
			int paramInt, KeyEvent paramKeyEvent) {
		boolean bool = false;
		// Only back key up removes dialog 217 and is consumed; back key down and all
		// other keys pass through.
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			int i = paramKeyEvent.getAction();
			bool = false;
			if (i == KeyEvent.ACTION_UP) {
				this.activity.removeDialog(217);
				bool = true;
			}
		}

		return bool;
	}
}
