/*
 * Records the list position the user tapped in the line-filter dialog so the save listener can
 * read it later.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class LineFilterSelectListener implements DialogInterface.OnClickListener {
	final CM_VnoteSharedPhoneLinesSettingsForm form;

	LineFilterSelectListener(CM_VnoteSharedPhoneLinesSettingsForm paramCM_VnoteSharedPhoneLinesSettingsForm) {
		this.form = paramCM_VnoteSharedPhoneLinesSettingsForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Only stores the position; nothing is written to preferences until the save button is
		// pressed.
		this.form.checkedPosition = ((AlertDialog) paramDialogInterface).getListView().getCheckedItemPosition();
	}
}
