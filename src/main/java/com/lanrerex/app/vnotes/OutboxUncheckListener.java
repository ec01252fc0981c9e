/*
 * Unchecks the first list row whose adapter id, cast to int, equals provisionMessageId. With no
 * adapter or no match, the selection is left unchanged.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxUncheckListener implements DialogInterface.OnClickListener {
	final CM_VnoteOutbox outbox;

	OutboxUncheckListener(CM_VnoteOutbox outbox) {
		super();
		this.outbox = outbox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (outbox.mAdapter != null) {
			for (int index = 0; index < outbox.mAdapter.getCount(); index++) {
				if ((int) outbox.mAdapter.getItemId(index) == outbox.provisionMessageId) {
					outbox.getListView().setItemChecked(index, false);
					return;
				}
			}
			return;
		}
	}
}
