/*
 * Declining update dialog 1 removes it and starts nothing.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class UpdateDeclineListener implements DialogInterface.OnClickListener {
	final CM_VnoteUpdateForm form;

	UpdateDeclineListener(CM_VnoteUpdateForm paramCM_VnoteUpdateForm) {
		this.form = paramCM_VnoteUpdateForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.form.removeDialog(1);
	}
}
