/*
 * Inbox button handler for a move progress dialog. It stops playback, posts message 11 to the
 * inbox handler after 10 ms and shows dialog 39. While items remain, it updates the moving
 * dialog's text.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

/**
 * click listener for a move progress dialog button
 */
final class MoveProgressListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor MoveProgressListener
     * 
     * @param myinbox
     *            owning inbox
     */
    MoveProgressListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        inbox.stopPlayback();
        Message timeout = Message.obtain();
        timeout.what = 11;
        inbox.handler.sendMessageDelayed(timeout, 10 * 1);
        inbox.showDialog(39);
        // update item count.
        if (inbox.processedCount < inbox.batchTotal) {
            // The text is set only when the moving dialog exists and is showing; otherwise the
            // count update is skipped.
            if (null != inbox.movingDialog) {
                if (inbox.movingDialog.isShowing()) {
                    // With processedCount 0 and batchTotal 4, the message reads item 1 of 4.
                    String myMessage = VnoteManager.formatQuantityString(
                            inbox.getApplicationContext(), R.plurals.dialog_message_multi_move,
                            inbox.batchTotal, inbox.processedCount + 1, inbox.batchTotal);
                    inbox.movingDialog.setMessage(myMessage);
                }
            }
        }
    }

}
