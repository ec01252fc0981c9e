/*
 * Dialog button handler that closes the playback screen by calling finish on the form.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackCloseListener implements DialogInterface.OnClickListener {
	final CM_VnotePlaybackForm form;

	PlaybackCloseListener(CM_VnotePlaybackForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        form.finish();
    }
}
