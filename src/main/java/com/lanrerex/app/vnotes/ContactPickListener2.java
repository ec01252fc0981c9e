/*
 * Handles a two-item choice dialog. Item 0 adds host.lastPhoneNumber to contacts, item 1 opens a
 * contact picker with request code 14.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

final class ContactPickListener2 implements DialogInterface.OnClickListener {

	final CM_VnoteSaved host;
	
	ContactPickListener2(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            VnoteUtils.addToContacts(host.lastPhoneNumber, host);
        } else if (which == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            host. startActivityForResult(intent, 14);
        }
        // Runs for every index, so dialog 26 is removed even when neither branch matched.
        host.removeDialog(26);
    }
}
