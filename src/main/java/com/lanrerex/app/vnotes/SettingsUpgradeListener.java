package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrerex.integration.upgrade.UpgradeManager;

final class SettingsUpgradeListener implements DialogInterface.OnClickListener {
	final CM_VnoteSettingsForm form;

	SettingsUpgradeListener(CM_VnoteSettingsForm paramCM_VnoteSettingsForm) {
		this.form = paramCM_VnoteSettingsForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// The upgrade check runs only when hasSpaceForUpgrade() is true, and dialog 7 appears only on a
		// zero result; otherwise dialog 12 is shown.
		if (UpgradeManager.hasSpaceForUpgrade()) {
			if (VnoteManager.getInstance()
					.checkForUpgrade((Activity) this.form) == 0) {
				this.form.showDialog(7);
			}
		} else
			this.form.showDialog(12);
	}
}
