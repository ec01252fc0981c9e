/*
 * Click listener that opens the outbox by passing the owning inbox to VnoteUtils.startOutbox.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * listener opens the outbox.
 */
final class InboxActionListener implements DialogInterface.OnClickListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            owning inbox
     */
    InboxActionListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The clicked button index is ignored, so every button behaves the same.
        VnoteUtils.startOutbox(inbox);
    }
}
