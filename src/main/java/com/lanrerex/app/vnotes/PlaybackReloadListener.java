/*
 * Button handler that calls performDelete on the playback form, whichever button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackReloadListener implements DialogInterface.OnClickListener {
	final CM_VnotePlaybackForm form;

	PlaybackReloadListener(CM_VnotePlaybackForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        form.performDelete();
    }
}
