package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PlaybackDialogBackListener implements DialogInterface.OnKeyListener {
	
	final CM_VnotePlaybackForm playbackForm;
	
	PlaybackDialogBackListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean eventProcessed = false;
		// Back is handled only on release, closing dialog 21 and clearing sharePending. Key down
		// and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				playbackForm.removeDialog(21);
				playbackForm.sharePending = false;
				eventProcessed = true;
			}
		}
		
		return eventProcessed;
	}
}
