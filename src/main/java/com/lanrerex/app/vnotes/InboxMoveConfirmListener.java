/*
 * Button handler that starts the move on the form through startMove, whichever button index
 * arrives.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxMoveConfirmListener implements DialogInterface.OnClickListener {
	final CM_VnoteInboxMoveForm form;

	InboxMoveConfirmListener(CM_VnoteInboxMoveForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		form.startMove();
	}
}
