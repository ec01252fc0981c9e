package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * dialog listener for back key in progress dialog 41. Removes the dialog.
 */
final class BackKeyCloseListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            owning inbox
     */
    BackKeyCloseListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On back release: remove dialog 41, call onOperationsFinished(), then show the toast.
            // The event is consumed so the dialog does not also cancel itself.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                inbox.removeDialog(41);
                inbox.onOperationsFinished();
                inbox.showMovedToSdToast();
                return true;
            }
        }
        return false;
    }
}
