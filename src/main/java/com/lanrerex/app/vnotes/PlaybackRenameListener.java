package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Closes dialog 18 and posts the first 139 characters of the transcription. Shorter text is
 * posted whole.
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
        if (form.transcriptText != null) {
            String text = form.transcriptText.getText().toString();
            form.postStatus(text.substring(0, Math.min(139, text.length())));
        }
    }
}
