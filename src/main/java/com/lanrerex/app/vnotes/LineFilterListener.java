package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import com.lanrerex.integration.logging.Logger;

/**
 * line filter click listener. Starts a filter on the new line selected.
 */
final class LineFilterListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param inboxToWrap
     *            owning inbox
     */
    LineFilterListener(CM_VnoteInbox inboxToWrap) {
        inbox = inboxToWrap;
    }

    /**
     * ok button click listener. Starts a line filter.
     */
    public final void onClick(DialogInterface dialog, int which) {

        // With no row checked, the position is ListView.INVALID_POSITION (-1) and goes to
        // lineToIndex as is. The converted value is stored in lineType.
        int selectedLineIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        selectedLineIndex = VnoteUtils.toLineIndex(selectedLineIndex);
        Logger.logDebug(6, "filtering by line index " + selectedLineIndex);
        inbox.lineType = selectedLineIndex;
        inbox.applyFilter(selectedLineIndex);
        // The line picker closes only after the filter is applied.
        inbox.removeDialog(23);

    }
}
