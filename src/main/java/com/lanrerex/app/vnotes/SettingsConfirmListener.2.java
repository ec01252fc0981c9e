package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SettingsConfirmListener implements DialogInterface.OnClickListener {
	final CM_VnoteSettingsForm form;

	SettingsConfirmListener(CM_VnoteSettingsForm paramCM_VnoteSettingsForm) {
		this.form = paramCM_VnoteSettingsForm;
	}

	/**
	 * Confirming only opens dialog 4 and changes no settings itself.
	 */
	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.form.showDialog(4);
	}
}
