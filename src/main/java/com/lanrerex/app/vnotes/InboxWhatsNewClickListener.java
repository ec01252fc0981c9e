package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Button handler that clears preference_show_whats_new_voicemail, queues dialog 151 at high
 * priority, and calls clearVttSupported on the VnoteManager singleton, in that order.
 */
final class InboxWhatsNewClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxWhatsNewClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		/* Set the flag for Voicemail what's new */
		SharedPreferences.Editor sharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
		sharedPreferences.putBoolean("preference_show_whats_new_voicemail", false);
		sharedPreferences.commit();
		// Unlike InboxWhatsNewPrefClickListener and InboxBackWhatsNewListener, this handler also
		// queues dialog 151 before clearing VTT support.
		inbox.mAlertHelper.showDialogWithPriority(151, DialogQueueManager.highPriority);
		VnoteManager.getInstance().clearVttSupported();

	}
}
