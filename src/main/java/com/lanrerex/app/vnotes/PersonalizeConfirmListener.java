package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.lanrerex.app.customui.CustomAlertDialog;

final class PersonalizeConfirmListener implements DialogInterface.OnClickListener {
	PersonalizeConfirmListener(VnoteDialogManager owner) {
		super();
		this.owner = owner;
	}
	
	/**
	 * The personalize prompt is turned off only when the checkbox is ticked. The cast requires the
	 * dialog to be a CustomAlertDialog.
	 */
	public final void onClick(DialogInterface dialog, int btn) {
		if(((CustomAlertDialog)dialog).isCheckboxChecked()) {
			VnoteManager.getInstance();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VnoteManager.getAppContext()).edit();
			editor.putBoolean("preference_vnotes_show_personalize", false);
			editor.commit();
		}
	}

	final VnoteDialogManager owner;
}
