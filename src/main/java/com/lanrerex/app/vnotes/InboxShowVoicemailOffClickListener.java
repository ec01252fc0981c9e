package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Button handler that clears preference_show_what_is_voicemail, then queues dialog 151 at high
 * priority through the inbox's alert helper.
 */
final class InboxShowVoicemailOffClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxShowVoicemailOffClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		/* Set the flag for Voicemail what is */
		SharedPreferences.Editor sharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
		sharedPreferences.putBoolean("preference_show_what_is_voicemail", false);
		sharedPreferences.commit();
		// The preference is committed first, so it is already stored when dialog 151 is queued.
		// InboxWhatsNewClickListener queues the same dialog.
		inbox.mAlertHelper.showDialogWithPriority(151, DialogQueueManager.highPriority);
	}
}
