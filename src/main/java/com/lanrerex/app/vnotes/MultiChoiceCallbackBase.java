/*
 * Shared base for list multi-choice callbacks. It keeps the form's mCanOpenMenu false while an
 * action mode is active and sets it back to true when the mode ends.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.Menu;
import android.widget.AbsListView;

abstract class MultiChoiceCallbackBase implements AbsListView.MultiChoiceModeListener {
	final CM_VnoteLazyLoadForm form;
	MultiChoiceCallbackBase(final CM_VnoteLazyLoadForm owner) {
		form = owner;
	}
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		form.mCanOpenMenu = true;
	}
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Playback is paused before the selection UI shows, and returning false reports the menu
		// as unchanged.
		form.pausePlaybackIfPlaying();
		form.mCanOpenMenu = false;
		return false;
	}
}
