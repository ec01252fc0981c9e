/*
 * Button handler that ends the move through finishMove and then shows the moved-to-SD toast. It
 * removes no dialog itself.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxMoveCancelListener implements DialogInterface.OnClickListener {
	final CM_VnoteInboxMoveForm form;

	InboxMoveCancelListener(CM_VnoteInboxMoveForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        form.finishMove();
        form.showMovedToSdToast();
    }
}
