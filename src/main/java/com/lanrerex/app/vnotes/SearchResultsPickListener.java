/*
 * Handles the choice list in dialog 7 of the search results activity.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

final class SearchResultsPickListener implements DialogInterface.OnClickListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsPickListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 adds the owner's phone number to contacts. Index 1 opens the contacts picker
        // with request code 14, whose result returns to the owner. Any other index only closes the
        // dialog, and dialog 7 is removed in every case.
        if (which == 0) {
            VnoteUtils.addToContacts(this.owner.phoneNumber, this.owner);
        } else if (which == 1) {
            Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
            this.owner.startActivityForResult(intent, 14);
        }
        this.owner.removeDialog(7);
    }
}
