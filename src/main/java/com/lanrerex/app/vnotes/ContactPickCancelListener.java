package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * simple cancel button handler to close a dialog.
 */
final class ContactPickCancelListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            owning inbox
     */
    ContactPickCancelListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Removes dialog 47, the same dialog ContactPickListener removes after a choice.
        inbox.removeDialog(47);
    }
}
