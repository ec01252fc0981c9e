/*
 * When the personalize dialog is cancelled with its checkbox ticked, sets
 * preference_vnotes_show_personalize to false in the default shared preferences; an unticked box
 * leaves the preference unchanged.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.lanrerex.app.customui.CustomAlertDialog;

final class PersonalizeCancelListener implements DialogInterface.OnCancelListener {
	PersonalizeCancelListener(VnoteDialogManager owner) {
		super();
		this.owner = owner;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// The cast requires a CustomAlertDialog; any other dialog type throws ClassCastException.
		if(((CustomAlertDialog)dialog).isCheckboxChecked()) {
			VnoteManager.getInstance();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VnoteManager.getAppContext()).edit();
			editor.putBoolean("preference_vnotes_show_personalize", false);
			editor.commit();
		}
	}

	final VnoteDialogManager owner;
}
