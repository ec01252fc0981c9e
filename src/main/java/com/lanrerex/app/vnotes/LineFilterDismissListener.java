/*
 * Restores the saved filter choice into the dialog's list and then removes the dialog.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class LineFilterDismissListener implements DialogInterface.OnClickListener {
	final CM_VnoteSharedPhoneLinesSettingsForm form;

	LineFilterDismissListener(CM_VnoteSharedPhoneLinesSettingsForm paramCM_VnoteSharedPhoneLinesSettingsForm) {
		this.form = paramCM_VnoteSharedPhoneLinesSettingsForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Falls back to 99999 when the filter preference has never been saved, so no real list
		// position is checked then.
		int i = PreferenceManager.getDefaultSharedPreferences(
				this.form.getApplicationContext()).getInt(
				"preference_inbox_filter", 99999);
		((AlertDialog) paramDialogInterface).getListView().setItemChecked(i,
				true);
		this.form.removeDialog(1);
	}
}
