/*
 * Controls the playback form's text-selection action mode. It refuses the mode while a share
 * dialog is pending and otherwise sets touchMode to 4 for as long as the mode lives.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class PlaybackActionModeCallback implements ActionMode.Callback {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackActionModeCallback(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Returns false for every item, leaving each click to the default handling.
		boolean handled = false;

		return handled;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// PlaybackLinkListener sets sharePending when it opens dialog 21, and returning false here
		// cancels the new mode.
		if (playbackForm.sharePending) {
			return false;
		} else {
			// text selection mode
			playbackForm.handler.removeMessages(6);
			// Pending message 6 is dropped and any earlier mode is finished before the new one
			// starts.
			if (playbackForm.actionMode != null) {
				playbackForm.actionMode.finish();
			}
			playbackForm.touchMode = 4;
			return true;
		}
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		// Resetting touchMode to 0 lets phone links open the contact dialog again.
		playbackForm.touchMode = 0;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Remove cut and paste menu item.
		menu.removeItem(android.R.id.cut);
		menu.removeItem(android.R.id.paste);

		return true;
	}
}
