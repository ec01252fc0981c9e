package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * @brief click listener that deletes the message by the stored id
 */
final class RetryListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myform
     *            your application inbox
     */
    RetryListener(CM_VnoteInbox myform) {
        inbox = myform;
    }

    /**
     * ok clicked.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // The value in inbox.photoID is used as the id of the message to delete.
        inbox.deleteMessageById(inbox.photoID);

    }

}
