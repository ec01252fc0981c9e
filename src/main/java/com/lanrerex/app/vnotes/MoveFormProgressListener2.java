/*
 * Starts a move run. It clears any earlier cancel request, queues a what=1 message 10 ms ahead,
 * shows the move dialog, and labels a showing progress dialog with the next item.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class MoveFormProgressListener2 implements DialogInterface.OnClickListener {
    final CM_VnoteSavedMoveForm owner;

    MoveFormProgressListener2(CM_VnoteSavedMoveForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cleared first so a cancel left over from an earlier run cannot stop this one.
        this.owner.cancelRequested = false;
        Message msg = Message.obtain();
        msg.what = 1;
        this.owner.handler.sendMessageDelayed(msg, 10);
        this.owner.showDialog(CM_VnoteSavedMoveForm.MOVE_DIALOG);
        // Arguments are (movedCount + 1, totalSelected), with the plural form from totalSelected.
        // With 0 of 4 moved this gives (1, 4).
        if (this.owner.movedCount < this.owner.totalSelected && this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
            this.owner.progressDialog.setMessage(VnoteManager.formatQuantityString(this.owner.getApplicationContext(), R.plurals.dialog_message_multi_move, this.owner.totalSelected, this.owner.movedCount + 1, this.owner.totalSelected));
        }
    }
}
