/*
 * Acts on the three-item choice for the phone number held by the playback form: call it, add it to
 * contacts, or pick a contact. After any choice, dialog 21 is removed and sharePending is cleared.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

final class ContactActionListener implements DialogInterface.OnClickListener {
	final CM_VnotePlaybackForm form;

	ContactActionListener(CM_VnotePlaybackForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + form.phoneNumber));
            form.startActivity(intent);
        } else if (which == 1) {
            VnoteUtils.addToContacts(form.phoneNumber, form);
        } else if (which == 2) {
            Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
            // The picked contact comes back to the form's activity result with request code 14.
            form.startActivityForResult(intent, 14);
        }
        // This cleanup runs for every index, including any outside 0 to 2.
        form.removeDialog(21);
        form.sharePending = false;
    }
}
