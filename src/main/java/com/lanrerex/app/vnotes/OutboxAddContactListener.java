/*
 * Handles the choice made in the outbox's save-as-contact dialog for selectedNumber.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

final class OutboxAddContactListener implements DialogInterface.OnClickListener {
	final CM_VnoteOutbox outbox;
	OutboxAddContactListener(final CM_VnoteOutbox activity) {
		outbox = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Item 0 adds the number as a new contact. Item 1 opens the contact picker with request
		// code 14, so the result returns to the outbox. The dialog is removed for any choice.
		if (which == 0) {
			VnoteUtils.addToContacts(outbox.selectedNumber, outbox);
		} else if (which == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			outbox.startActivityForResult(intent, 14);
		}
		outbox.removeDialog(CM_VnoteOutbox.DIALOG_SAVEASCONTACT_ID);
	}
};
