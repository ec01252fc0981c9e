package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Button handler that stores preference_show_what_is_voicemail as false in the default shared
 * preferences. InboxBackPrefWhatIsVoicemailListener does the same on Back.
 */
final class InboxPrefWhatIsVoicemailClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxPrefWhatIsVoicemailClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		/* Set the flag for Voicemail what is */
		SharedPreferences.Editor sharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
		// commit() writes synchronously, so the value is persisted before onClick returns; apply()
		// would write later in the background.
		sharedPreferences.putBoolean("preference_show_what_is_voicemail", false);
		sharedPreferences.commit();
	}

}
