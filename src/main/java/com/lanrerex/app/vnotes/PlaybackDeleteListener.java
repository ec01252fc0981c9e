/*
 * On click, empties the deleted folder through VnoteUtils using the application context, then
 * calls performDelete on the playback form.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackDeleteListener implements DialogInterface.OnClickListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackDeleteListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		VnoteUtils.emptyDeletedFolder(playbackForm.getApplicationContext());
		playbackForm.performDelete();
	}
}
