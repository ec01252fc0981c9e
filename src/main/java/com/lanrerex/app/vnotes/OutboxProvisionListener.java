/*
 * Unchecks the provision message row when its dialog button is clicked.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxProvisionListener implements DialogInterface.OnClickListener {
	
	final CM_VnoteOutbox outbox;
	
	OutboxProvisionListener(final CM_VnoteOutbox observer) {
		outbox = observer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		//if the provision message is checked, it'll be unchecked.
		if (outbox.mAdapter != null) {
			// Finds the row by comparing each adapter item id, narrowed to int, with
			// provisionMessageId. Only the first match is unchecked, and nothing happens when
			// there is no adapter.
			for (int i = 0; i < outbox.mAdapter.getCount(); i++) {
				int realId = (int) outbox.mAdapter.getItemId(i);
				if (realId == outbox.provisionMessageId) {
					outbox.getListView().setItemChecked(i, false);
					break;
				}
			}
		}
	}
};
