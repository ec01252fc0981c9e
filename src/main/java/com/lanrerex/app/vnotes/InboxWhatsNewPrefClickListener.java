package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Button handler that clears preference_show_whats_new_voicemail and then calls clearVttSupported.
 * It matches InboxBackWhatsNewListener but runs once per click rather than on each Back event.
 */
final class InboxWhatsNewPrefClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxWhatsNewPrefClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		/* Set the flag for Voicemail what's new */
		SharedPreferences.Editor sharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
		sharedPreferences.putBoolean("preference_show_whats_new_voicemail", false);
		sharedPreferences.commit();
		// Runs after commit, so the flag is stored before clearVttSupported is called.
		VnoteManager.getInstance().clearVttSupported();
	}
}
