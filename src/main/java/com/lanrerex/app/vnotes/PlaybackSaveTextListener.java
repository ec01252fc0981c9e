/*
 * Posts the playback form's transcript text as a status.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackSaveTextListener implements DialogInterface.OnClickListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackSaveTextListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Dialog 18 is removed first, so it closes even when there is no transcript view.
		playbackForm.removeDialog(18);
		String newText;
		if (playbackForm.transcriptText != null) {
			newText = playbackForm.transcriptText.getText().toString();
		} else {
			return;
		}
		// The text is cut to at most 139 chars: 200 chars post the first 139, while 50 chars post
		// all 50.
		playbackForm.postStatus(newText.substring(0, Math.min(newText.length(), 139)));
	}
}
