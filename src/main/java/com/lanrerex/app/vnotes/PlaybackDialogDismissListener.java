package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackDialogDismissListener implements DialogInterface.OnClickListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackDialogDismissListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Clearing sharePending lets a text selection action mode start again.
		playbackForm.removeDialog(21);
		playbackForm.sharePending = false;
	}
}
