/*
 * Finishes the playback form when any button of the dialog it is attached to is clicked, whichever
 * button it is.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackExitListener implements DialogInterface.OnClickListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackExitListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		playbackForm.finish();
	}
}
