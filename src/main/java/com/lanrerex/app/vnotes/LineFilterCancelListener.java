/*
 * Removes the line-filter dialog when it is cancelled, so it is rebuilt the next time it opens.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class LineFilterCancelListener implements DialogInterface.OnCancelListener {
	final CM_VnoteSharedPhoneLinesSettingsForm form;

	LineFilterCancelListener(CM_VnoteSharedPhoneLinesSettingsForm paramCM_VnoteSharedPhoneLinesSettingsForm) {
		this.form = paramCM_VnoteSharedPhoneLinesSettingsForm;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface) {
		this.form.removeDialog(1);
	}
}
