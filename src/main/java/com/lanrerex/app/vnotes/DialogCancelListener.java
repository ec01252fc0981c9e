package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import com.lanrerex.build.BuildFlags;

/**
 * removes the dialog when it is cancelled
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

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
    DialogCancelListener(CM_VnoteInbox myinbox, int id) {
        inbox = myinbox;
        dialogId = id;
    }

    /**
     * remove dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Falls back to the activity's removeDialog when alertHelper is null.
        if (null != inbox.mAlertHelper) {
            inbox.mAlertHelper.removeDialog(dialogId);
        } else {
            inbox.removeDialog(dialogId);
        }
        // show adoptin source if one was found
        if (BuildFlags.verboseMode) {
            // -1 means no saved source. Resetting it to -1 after showing keeps the opt-in from
            // showing again on the next cancel. Only in verbose builds.
            if (VnoteUtils.getAdoptinSourceId(inbox) != -1) {
                VnoteUtils.showAdOptin(inbox, inbox.toaster);
                VnoteUtils.saveAdoptinSource(inbox, -1);
            }
        }
    }
}
