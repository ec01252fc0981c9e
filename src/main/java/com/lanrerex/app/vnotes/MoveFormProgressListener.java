/*
 * Button handler for the move progress dialog. It posts message 1 to the form's handler after 10
 * ms and shows the move-to-SD-card dialog. While items remain, it also refreshes the progress
 * text.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

/**
 * @brief listener for a button on the move progress dialog
 */
final class MoveFormProgressListener implements DialogInterface.OnClickListener {
    final CM_VnoteInboxMoveForm form;

    /**
     * constructor
     * 
     * @param myform
     *            activity for moving
     */
    MoveFormProgressListener(CM_VnoteInboxMoveForm myform) {
        form = myform;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Message timeout = Message.obtain();
        timeout.what = 1;
        form.handler.sendMessageDelayed(timeout, 10 * 1);
        form.showDialog(CM_VnoteInboxMoveForm.DIALOG_MOVE_TO_SDCARD);
        // update item count.
        if (form.moveCount < form.totalSelected) {
            if (null != form.progressDialog) {
                if (form.progressDialog.isShowing()) {
                    // The count shown is 1-based: with moveCount 2 and totalSelected 5, the
                    // message reads item 3 of 5. totalSelected also picks the plural form.
                    String myMessage = VnoteManager.formatQuantityString(
                            form.getApplicationContext(), R.plurals.dialog_message_multi_move,
                            form.totalSelected, form.moveCount + 1, form.totalSelected);
                    form.progressDialog.setMessage(myMessage);
                }
            }
        }
    }

}
