package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrerex.integration.upgrade.UpgradeManager;

final class SettingsUpgradeRetryListener implements DialogInterface.OnClickListener {
	final CM_VnoteSettingsForm form;

	SettingsUpgradeRetryListener(CM_VnoteSettingsForm paramCM_VnoteSettingsForm) {
		this.form = paramCM_VnoteSettingsForm;
	}

	/**
	 * This is the same flow as the first attempt: the check runs only when hasSpaceForUpgrade() is true,
	 * otherwise dialog 12 is shown.
	 */
	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		if (UpgradeManager.hasSpaceForUpgrade()) {
			if (VnoteManager.getInstance()
					.checkForUpgrade((Activity) this.form) == 0) {
				this.form.showDialog(7);
			}
		} else
			this.form.showDialog(12);
	}
}
