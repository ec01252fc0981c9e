package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.lanrerex.app.customui.CustomAlertDialog;

/**
 * Button handler that clears preference_vnotes_show_personalize in the default shared preferences,
 * but only when the CustomAlertDialog's checkbox is ticked.
 */
final class InboxPersonalizeClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxPersonalizeClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		CustomAlertDialog aAlertDialog = (CustomAlertDialog)dialog;
		// An unticked box writes nothing, so the stored value stays as it was.
		if (aAlertDialog.isCheckboxChecked()) {
			/* Set the flag for Personalize */
			SharedPreferences.Editor sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
			// InboxCallPersonalizeClickListener writes the same key on every click, without
			// checking a box.
			sharedPreferences.putBoolean("preference_vnotes_show_personalize", false);
			sharedPreferences.commit();
		}
	}
}
