/*
 * Starts the host's multi-delete. It stops playback, posts message 31 to the host handler after 10
 * ms, shows dialog 30, and seeds the progress text if a progress dialog is already visible.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class MultiDeleteListener implements DialogInterface.OnClickListener {

	final CM_VnoteSaved host;
	
	MultiDeleteListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        host.stopPlayback();

        Message message = Message.obtain();
        message.what = 31;
        host.handler.sendMessageDelayed(message, 10);
        
        host.showDialog(30);

        // update progress
        if (host.processedCount < host.selectedCount &&
            host.progressDialog != null && host.progressDialog.isShowing()) {
            String msg = VnoteManager.formatQuantityString(host.getApplicationContext(),
				R.plurals.dialog_message_multi_delete, host.selectedCount, host.processedCount + 1, host.selectedCount);

            host.progressDialog.setMessage(msg);
        }
    }
}
