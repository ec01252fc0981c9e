package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OutboxDeleteListener implements DialogInterface.OnClickListener {
	
	final CM_VnoteOutbox outbox;
	
	OutboxDeleteListener(final CM_VnoteOutbox observer) {
		outbox = observer;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int button) {
		// Playback stops before vnoteIdToDelete is deleted. onRequestFinished runs only
		// when the delete reports success.
		outbox.stopPlayback();
		boolean bSuccess = VnoteUtils.deleteVnoteForDir(outbox.getApplicationContext(), outbox.vnoteIdToDelete, 1);
		if (bSuccess) {
			outbox.onRequestFinished();
		}
	}
};
