/*
 * Handles a click in a recipient list dialog: the clicked index is used directly as a position in
 * VnoteManager's recent list, so the items must be in that order; the address found there is
 * re-added with flag true and passed to the handler.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ProfileSelectListener implements android.content.DialogInterface.OnClickListener {
    final AddressSelectedListener handler;

    ProfileSelectListener(AddressSelectedListener handler) {
        this.handler = handler;
    }

    public final void onClick(DialogInterface dialog, int which) {
        RecentRecipients rr = VnoteManager.getInstance().getRecentList();
        String address = rr.getRecipient(which).getAddress();
        
        rr.addRecipient(address, true);
        handler.onAddressSelected(address);
    }

}
