/*
 * Stops playback first, then calls onRequestFinished only if the vnote in vnoteIdToDelete is still
 * found in directory 1. Otherwise nothing more happens.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxSendListener implements DialogInterface.OnClickListener {
	final CM_VnoteOutbox outbox;

	OutboxSendListener(CM_VnoteOutbox outbox) {
		super();
		this.outbox = outbox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        outbox.stopPlayback();
        if (VnoteUtils.isVnoteInDir(outbox.getApplicationContext(), outbox.vnoteIdToDelete, 1)) {
            outbox.onRequestFinished();
        }
    }
}
