/*
 * Stop button in settings: shows dialog 9 and then asks VnoteManager for the upgrade status.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SettingsUpgradeStopListener implements DialogInterface.OnClickListener {
	final CM_VnoteSettingsForm form;

	SettingsUpgradeStopListener(CM_VnoteSettingsForm paramCM_VnoteSettingsForm) {
		this.form = paramCM_VnoteSettingsForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Dialog 9 is requested before the status check, so it is already queued when the check
		// reports back.
		this.form.showDialog(9);
		VnoteManager.getInstance().checkUpgradeStatus();
	}
}
