/*
 * Starts a delete run. It queues a what=1 message on the owner's handler 10 ms ahead, shows dialog
 * 1, and labels an already-showing progress dialog with the next item.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class DeleteFormProgressListener implements DialogInterface.OnClickListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormProgressListener(CM_VnoteSavedDeleteForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Message msg = Message.obtain();
        msg.what = 1;
        this.owner.handler.sendMessageDelayed(msg, 10);
        this.owner.showDialog(1);
        // The plural form follows totalSelected, and the arguments are (deleteCount + 1,
        // totalSelected). With 2 of 5 deleted that is (3, 5). The label is skipped once all are
        // done.
        if (this.owner.deleteCount < this.owner.totalSelected && this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
            this.owner.progressDialog.setMessage(VnoteManager.formatQuantityString(this.owner.getApplicationContext(), R.plurals.dialog_message_multi_delete, this.owner.totalSelected, this.owner.deleteCount + 1, this.owner.totalSelected));
        }
    }
}
