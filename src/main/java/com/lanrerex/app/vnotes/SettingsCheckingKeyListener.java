/*
 * Handles keys on the settings form's checking dialog 8.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SettingsCheckingKeyListener implements DialogInterface.OnKeyListener {
	final CM_VnoteSettingsForm form;

	SettingsCheckingKeyListener(CM_VnoteSettingsForm paramCM_VnoteSettingsForm) {
		this.form = paramCM_VnoteSettingsForm;
	}

	@Override
	public final boolean onKey(DialogInterface paramDialogInterface,
			int paramInt, KeyEvent paramKeyEvent) {
		boolean bool = true;
		// Back first refreshes the upgrade status, then removes the dialog.
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			VnoteManager.getInstance().checkUpgradeStatus();
			this.form.removeDialog(8);
		} else if (paramInt != KeyEvent.KEYCODE_SEARCH) {
			// back closes the dialog, search is swallowed, other keys pass through
			bool = false;
		}
		return bool;
	}
}
