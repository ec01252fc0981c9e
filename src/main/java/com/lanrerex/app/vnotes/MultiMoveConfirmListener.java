/*
 * Starts the host's multi-move. It stops playback, clears multiOperation, posts message 26 to the
 * host handler after 10 ms, shows dialog 27, and updates a visible progress dialog's text.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class MultiMoveConfirmListener implements DialogInterface.OnClickListener {

	final CM_VnoteSaved host;
	
	MultiMoveConfirmListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        host.stopPlayback();
        host.multiOperation = false;

        Message message = Message.obtain();
        message.what = 26;
        host.handler.sendMessageDelayed(message, 10);
        
        host.showDialog(27);

        // update progress
        if (host.movedCount < host.selectedCount &&
            host.progressDialog != null && host.progressDialog.isShowing()) {
            String msg = VnoteManager.formatQuantityString(host.getApplicationContext(),
				R.plurals.dialog_message_multi_move, host.selectedCount, host.movedCount + 1, host.selectedCount);

            host.progressDialog.setMessage(msg);
        }
    }
}
