/*
 * Closes contact dialog 21 without acting on the number and clears sharePending, the same cleanup
 * ContactActionListener does after a choice.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ContactPromptDismissListener implements DialogInterface.OnClickListener {
	final CM_VnotePlaybackForm form;

	ContactPromptDismissListener(CM_VnotePlaybackForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        form.removeDialog(21);
        form.sharePending = false;
    }
}
