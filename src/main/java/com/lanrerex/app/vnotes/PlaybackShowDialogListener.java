/*
 * Shows dialog 23 of the playback form whenever a button of the dialog this listener is on is
 * clicked.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackShowDialogListener implements DialogInterface.OnClickListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackShowDialogListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		playbackForm.showDialog(23);
	}
}
