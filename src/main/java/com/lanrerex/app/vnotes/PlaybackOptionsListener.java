/*
 * Button handler that opens dialog 23 on the playback form, whichever button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class PlaybackOptionsListener implements DialogInterface.OnClickListener {
	final CM_VnotePlaybackForm form;

	PlaybackOptionsListener(CM_VnotePlaybackForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        form.showDialog(23);
    }
}
