/*
 * Watches keys pressed in playback dialog 19.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PlaybackDialogKeyListener implements DialogInterface.OnKeyListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackDialogKeyListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back drops pending message 9 and removes dialog 19 on both key-down and key-up.
		// Returning false still lets the dialog apply its default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			playbackForm.handler.removeMessages(9);
			playbackForm.removeDialog(19);
		}
		return false;
	}
}
