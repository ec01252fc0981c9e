package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.lanrerex.app.customui.CustomAlertDialog;

/**
 * Cancel handler for a CustomAlertDialog that stores preference_vnotes_show_personalize as false
 * when its checkbox is ticked. Cancelling with the box ticked thus has the same effect as the
 * button in InboxPersonalizeClickListener.
 */
final class InboxPersonalizeCancelListener implements DialogInterface.OnCancelListener {
	final CM_VnoteInbox inbox;

	InboxPersonalizeCancelListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onCancel(DialogInterface dialog) {
		// The cast throws ClassCastException for any other dialog type.
		CustomAlertDialog aAlertDialog = (CustomAlertDialog)dialog;
		// An unticked box leaves the preference unchanged.
		if (aAlertDialog.isCheckboxChecked()) {
			/* Set the flag for Personalize */
			SharedPreferences.Editor sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
			sharedPreferences.putBoolean("preference_vnotes_show_personalize", false);
			sharedPreferences.commit();
		}
	}
}
