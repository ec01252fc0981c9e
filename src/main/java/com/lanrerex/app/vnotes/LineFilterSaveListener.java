/*
 * Saves the line-filter choice from the settings form into shared preferences, logs it, and then
 * removes the dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrerex.integration.logging.Logger;

final class LineFilterSaveListener implements DialogInterface.OnClickListener {
	final CM_VnoteSharedPhoneLinesSettingsForm form;

	LineFilterSaveListener(CM_VnoteSharedPhoneLinesSettingsForm paramCM_VnoteSharedPhoneLinesSettingsForm) {
		this.form = paramCM_VnoteSharedPhoneLinesSettingsForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Uses the position stored by the selection listener, so a row must be tapped before
		// saving for the value to reflect it.
		int i = VnoteUtils.toLineIndex(this.form.checkedPosition);
		Logger.logInfo(6, "Filter Lock set to:  " + i);
		SharedPreferences localSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.form.getApplicationContext());
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putInt("preference_inbox_filter", i);
		// The commit writes to storage synchronously, so the new filter is on disk before the
		// dialog goes away.
		localEditor.commit();
		this.form.removeDialog(1);
	}
}
