package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Button handler that stops playback, posts message 11 to the inbox handler 10 ms later and shows
 * dialog 39. While a batch is unfinished, it also refreshes the moving dialog's text.
 */
final class InboxProgressDialogClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxProgressDialogClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		inbox.stopPlayback();
		Message aMessage = Message.obtain();
		aMessage.what = 11;
		inbox.handler.sendMessageDelayed(aMessage, 10);

		inbox.showDialog(39);

		// Update the progress text while more items remain to be moved
		if ((inbox.processedCount < inbox.batchTotal) && (inbox.movingDialog != null) && inbox.movingDialog.isShowing()) {
		    // Shows the next item as processedCount + 1 out of batchTotal, e.g. 2 done of 5 gives
		    // item 3 of 5. batchTotal also picks the plural form.
		    String message = VnoteManager.formatQuantityString(inbox.getApplicationContext(), R.plurals.dialog_message_multi_move, inbox.batchTotal, inbox.processedCount + 1, inbox.batchTotal);
			inbox.movingDialog.setMessage(message);
		}
	}
}
