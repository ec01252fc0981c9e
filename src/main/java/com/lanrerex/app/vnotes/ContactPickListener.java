package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * contact pick listener. Adds the number to contacts or shows the contact picker.
 */
final class ContactPickListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            owning inbox
     */
    ContactPickListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * item 0 adds to contacts, item 1 opens the contact picker.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // A which other than 0 or 1 does nothing, but dialog 47 is still removed below.
        if (which == 0) {
            VnoteUtils.addToContacts(inbox.contextPhone, inbox);
        } else if (which == 1) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // The picked contact comes back to the inbox's onActivityResult with request code 14.
            inbox.startActivityForResult(contactPickerIntent, 14);
        }
        inbox.removeDialog(47);
    }

}
