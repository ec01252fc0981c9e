package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * line filter cancel listener just ensures the dialog is dismissed.
 */
final class FilterCancelListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param inboxToWrap
     *            owning inbox
     */
    FilterCancelListener(CM_VnoteInbox inboxToWrap) {
        inbox = inboxToWrap;
    }

    /**
     * cancel button. dismiss the dialog.
     */
    public final void onClick(DialogInterface dialog, int which) {

        // Removes dialog 23, the line filter dialog, and leaves lineType and the current filter
        // unchanged.
        inbox.removeDialog(23);
    }

}
