package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * cancel long click menu listener
 */
final class SelectionCancelListener implements DialogInterface.OnCancelListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            your application activity
     */
    SelectionCancelListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * cancelled dialog. clears the current selection.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // If checkedIds is null, nothing happens, not even the toast. The toast is shown before
        // the selection is cleared.
        if (null != inbox.checkedIds) {
            inbox.showMovedToSdToast();
            inbox.checkedIds.clear();
        }
    }

}
