package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * cancels the dialog on button click
 */
final class CancelDialogListener2 implements DialogInterface.OnClickListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            your application inbox
     */
    CancelDialogListener2(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * cancel dialog
     */
    public void onClick(DialogInterface dialog, int which) {
        // Uses cancel() rather than dismiss(), so any OnCancelListener on the dialog also runs.
        dialog.cancel();
    }

}
