/*
 * Closes consent dialog 251 and marks data consent as accepted in the settings summary.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DataConsentAcceptListener implements DialogInterface.OnClickListener {
	final CM_VnoteSettingsForm form;

	DataConsentAcceptListener(CM_VnoteSettingsForm paramCM_VnoteSettingsForm) {
		this.form = paramCM_VnoteSettingsForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// The dialog is removed, not just dismissed, so the next show rebuilds it from scratch.
		this.form.removeDialog(251);
		this.form.updateDataConsentSummary(true);
	}
}
