package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * dialog listener for close button in progress dialog.
 */
final class CloseConfirmListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /** constructor
     * @param myinbox
     *            owning inbox
     */
    CloseConfirmListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Same finishing steps as the back path in BackKeyCloseListener, but dialog 41 is not
        // removed here.
        inbox.onOperationsFinished();
        inbox.showMovedToSdToast();
    }
}
