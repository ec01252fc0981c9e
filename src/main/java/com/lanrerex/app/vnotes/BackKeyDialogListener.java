package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * removes the dialog on release of the return button and consumes the event.
 */
final class BackKeyDialogListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;
    final int dialogId;

    /**
     * constructor
     * 
     * @param myinbox
     *            your application inbox
     * @param id
     *            dialog id to remove
     */
    BackKeyDialogListener(CM_VnoteInbox myinbox, int id) {
        inbox = myinbox;
        dialogId = id;
    }

    /**
     * return listener.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On back release: reset the confirm-unsub value to 0, show the ad opt-in, then remove
            // the dialog by id via alertHelper, or via the activity if alertHelper is null. The
            // release is consumed.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // reset flag
                VnoteManager.setVttConfirmUnsub(0);
                VnoteUtils.showAdOptin(inbox, inbox.toaster);
                if (null != inbox.mAlertHelper) {
                    inbox.mAlertHelper.removeDialog(dialogId);
                } else {
                    inbox.removeDialog(dialogId);
                }
                return true;
            }
        }
        return false;
    }
}
