/*
 * Stop button on the update form: shows dialog 9 and then asks for the upgrade status.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class UpdateStopListener implements DialogInterface.OnClickListener {
	final CM_VnoteUpdateForm form;

	UpdateStopListener(CM_VnoteUpdateForm paramCM_VnoteUpdateForm) {
		this.form = paramCM_VnoteUpdateForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.form.showDialog(9);
		VnoteManager.getInstance().checkUpgradeStatus();
	}
}
