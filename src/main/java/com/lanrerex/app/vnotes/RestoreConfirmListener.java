/*
 * Starts a restore by posting message 1 to the form's handler after 10 ms, showing dialog 6, and
 * labelling the progress dialog with the next item number out of the selected count.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {
	RestoreConfirmListener(CM_DeletedFolderForm folder) {
		super();
		this.folder = folder;
	}
	
	public final void onClick(DialogInterface dialog, int btn) {
		Message message = Message.obtain();
		message.what = 1;
		this.folder.handler.sendMessageDelayed(message, 10L);
		this.folder.showDialog(6);
		// The label changes only while items remain and the progress dialog is showing; with 2 of
		// 5 restored, the plural for 5 is formatted with 3 and 5.
		if(this.folder.restoredCount < this.folder.selectedCount && this.folder.progressDialog != null && this.folder.progressDialog.isShowing()) {
			String text = VnoteManager.formatQuantityString(this.folder.getApplicationContext(), R.plurals.dialog_message_multi_restore, this.folder.selectedCount, this.folder.restoredCount + 1, this.folder.selectedCount);
			this.folder.progressDialog.setMessage(text);
		}
	}

	final CM_DeletedFolderForm folder;
}
