package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SettingsCancelListener implements DialogInterface.OnCancelListener {
	final CM_VnoteSettingsForm form;

	SettingsCancelListener(CM_VnoteSettingsForm paramCM_VnoteSettingsForm) {
		this.form = paramCM_VnoteSettingsForm;
	}

	/**
	 * Cancel does nothing here, and the stored form is never read.
	 */
	@Override
	public final void onCancel(DialogInterface paramDialogInterface) {
	}
}
