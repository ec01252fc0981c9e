/*
 * Handles the two-item contact choice for the form's stored phone number: item 0 adds that number
 * to contacts, item 1 opens the system contact picker with request code 14.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

final class ContactPickerListener implements DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;

  ContactPickerListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    if (id == 0) {
      VnoteUtils.addToContacts(form.phoneNumber, form);
    } else if (id == 1) {
      final Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
          ContactsContract.Contacts.CONTENT_URI);
      form.startActivityForResult(pickContactIntent, 14);
    }
    // Removing dialog 29 after any choice discards the managed dialog, so the form builds it again
    // the next time it is shown.
    form.removeDialog(29);
  }
}
