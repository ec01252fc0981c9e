package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Closes dialog 18 and posts the first 139 characters of the transcription. substring throws when
 * the text is shorter than 139.
 */
final class PlaybackRenameListener implements DialogInterface.OnClickListener {
	final CM_VnotePlaybackForm form;

	PlaybackRenameListener(CM_VnotePlaybackForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        form.removeDialog(18);
        if (form.transcriptionText != null) {
            String text = form.transcriptionText.getText().toString();
            form.postTweet(text.substring(0, 139));
        }
    }
}
