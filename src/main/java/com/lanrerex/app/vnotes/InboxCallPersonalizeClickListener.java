package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

/**
 * Button handler that dials the default address when it looks like a global phone number, then
 * clears preference_vnotes_show_personalize on every click.
 */
final class InboxCallPersonalizeClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxCallPersonalizeClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		String sendToAddress = VnoteUtils.getDefaultAddress();
		// A null address, or one that isGlobalPhoneNumber rejects, skips the call, yet the
		// preference below is still cleared.
		if ((sendToAddress != null) && PhoneNumberUtils.isGlobalPhoneNumber(sendToAddress)) {
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent vuiIntent = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:" + sendToAddress));
			inbox.startActivity(vuiIntent);
		}

		// Runs on every click, so the personalize prompt is turned off whether or not a call was
		// started.
		SharedPreferences.Editor sharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
		sharedPreferences.putBoolean("preference_vnotes_show_personalize", false);
		sharedPreferences.commit();
	}
}
