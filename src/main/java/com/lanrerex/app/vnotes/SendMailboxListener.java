/*
 * On any button click, calls emptyDeletedFolder with the application context rather than the
 * dialog's context.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SendMailboxListener implements DialogInterface.OnClickListener {

	final VnoteDialogManager screen;

	SendMailboxListener(VnoteDialogManager screen) {

		super();
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		VnoteManager.getInstance();
		VnoteUtils.emptyDeletedFolder(VnoteManager.getAppContext());
	}
}
