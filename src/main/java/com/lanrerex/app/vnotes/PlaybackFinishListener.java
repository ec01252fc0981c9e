/*
 * Closes the playback form on any click in its dialog. The id argument is ignored.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackFinishListener implements DialogInterface.OnClickListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackFinishListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		playbackForm.finish();
	}
}
