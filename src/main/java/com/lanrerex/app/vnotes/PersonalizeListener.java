/*
 * Starts a call to the user's own number and turns off the personalize prompt.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class PersonalizeListener implements DialogInterface.OnClickListener {
	final CM_VnoteSettingsForm form;

	PersonalizeListener(CM_VnoteSettingsForm paramCM_VnoteSettingsForm) {
		this.form = paramCM_VnoteSettingsForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		VnoteUtils.callOwnNumber(this.form);
		SharedPreferences localSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.form.getApplicationContext());
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		// Clearing this flag means the personalize prompt is not offered again.
		localEditor.putBoolean("preference_vnotes_show_personalize", false);
		localEditor.commit();
	}
}
