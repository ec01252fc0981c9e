package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Button handler that stores preference_vnotes_show_prov_alert as false in the default shared
 * preferences, whichever button was pressed.
 */
final class InboxProvAlertClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxProvAlertClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		/* Set the flag for Prov alert */
		SharedPreferences.Editor sharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
		sharedPreferences.putBoolean("preference_vnotes_show_prov_alert", false);
		// commit() writes synchronously on the calling thread, so a read right after onClick sees
		// false.
		sharedPreferences.commit();
	}
}
