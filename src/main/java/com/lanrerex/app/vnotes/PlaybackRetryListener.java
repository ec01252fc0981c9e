/*
 * Calls performDelete on the playback form when any button of this dialog is clicked, whatever its
 * id.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackRetryListener implements DialogInterface.OnClickListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackRetryListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		playbackForm.performDelete();
	}
}
