/*
 * Accepts the forced-update dialog 6. When the form supports upgrades, it first stores the
 * auto-update checkbox state, then starts the upgrade check or reports missing space. Finally it
 * removes dialog 6.
 */
package com.lanrerex.app.vnotes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.lanrerex.integration.upgrade.UpgradeManager;

final class MandatoryUpdateAcceptListener implements DialogInterface.OnClickListener {
	final CM_VnoteUpdateForm form;

	MandatoryUpdateAcceptListener(CM_VnoteUpdateForm paramCM_VnoteUpdateForm) {
		this.form = paramCM_VnoteUpdateForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// When upgrades are unsupported the checkbox is not read and the preference stays as it
		// was.
		if (this.form.upgradeSupported) {
			CheckBox localCheckBox = (CheckBox) ((Dialog) Dialog.class
					.cast(paramDialogInterface)).findViewById(R.id.checkbox);
			VnoteManager.getInstance();
			SharedPreferences localSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(VnoteManager.getAppContext());
			SharedPreferences.Editor localEditor = localSharedPreferences
					.edit();
			localEditor.putBoolean("preference_allow_auto_update",
					localCheckBox.isChecked());
			localEditor.commit();
		}
		// The check runs only when hasSpaceForUpgrade() is true, and a zero result shows dialog 7;
		// otherwise dialog 12 is shown.
		if (UpgradeManager.hasSpaceForUpgrade()) {
			if (VnoteManager.getInstance().checkForUpgradeWithOption(
					this.form, true) == 0) {
				this.form.showDialog(7);
			}
		} else
			this.form.showDialog(12);
		// Dialog 6 is removed after the follow-up dialog is requested, whichever branch was taken.
		this.form.removeDialog(6);
	}
}
