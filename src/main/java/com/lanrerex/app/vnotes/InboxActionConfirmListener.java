package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * listener for privacy my account option
 */
final class InboxActionConfirmListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            owning inbox
     */
    InboxActionConfirmListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * use the privacy my account option
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Ignores which, so any button using this listener calls usePrivacyMyAccount() on the
        // inbox.
        inbox.usePrivacyMyAccount();
    }
}
