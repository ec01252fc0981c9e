/*
 * Button handler that starts the next move step. It posts message 1 to the form's handler after 10
 * ms and shows the move-to-SD-card dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class InboxMoveProgressListener implements DialogInterface.OnClickListener {
	final CM_VnoteInboxMoveForm form;

	InboxMoveProgressListener(CM_VnoteInboxMoveForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        Message message = Message.obtain();
        message.what = 1;
        form.handler.sendMessageDelayed(message, 10L);
        form.showDialog(CM_VnoteInboxMoveForm.DIALOG_MOVE_TO_SDCARD);
        // The text uses the 1-based number of the next item. For example, moveCount 2 of 5 gives 3
        // and 5, and at moveCount 5 no text is set.
        if (form.moveCount < form.totalSelected && form.progressDialog != null && form.progressDialog.isShowing()) {
            String text = VnoteManager.formatQuantityString(form.getApplicationContext(), R.plurals.dialog_message_multi_move, form.totalSelected, form.moveCount + 1, form.totalSelected);
            form.progressDialog.setMessage(text);
        }
    }
}
