/*
 * Action-mode callback for selecting transcript text: it builds the context menu, copies the whole
 * transcription on select-all, and on teardown undoes the state the long-press handler set up.
 */
package com.lanrerex.app.vnotes;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * API 11 and higher 'ActionMode' callback implementation
 */
final class PlaybackContextMenuCallback implements ActionMode.Callback {
  final PlaybackMessageHandler owner;

  PlaybackContextMenuCallback(final PlaybackMessageHandler owner) {
    this.owner = owner;
  }

  @Override
  public boolean onActionItemClicked(final ActionMode mode,
      final MenuItem item) {
    boolean processed = false;

    // Only select-all is handled; other items return false so the framework treats them as
    // unprocessed.
    switch (item.getItemId()) {
      case R.id.menu_select_all: {
        // Copy all:
        this.owner.form.copyTranscription();

        // Finishing the mode leads to onDestroyActionMode, which resets the form's selection
        // state.
        mode.finish();
        processed = true;
        break;
      }
      default:
        break;
    }
    return processed;
  }

  @Override
  public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
    boolean create = false;

    // While a share is pending the menu is not inflated and false is returned, which cancels the
    // mode so startActionMode returns null.
    if (!this.owner.form.sharePending) {
      final MenuInflater inflater = mode.getMenuInflater();
      inflater.inflate(R.menu.playback_context_menu, menu);
      create = true;
    }
    // return: if the action mode should be created.
    return create;
  }

  @Override
  public void onDestroyActionMode(final ActionMode mode) {
    // The long-press handler starts a mode only while this is null, so clearing it allows the next
    // one.
    this.owner.form.actionMode = null;
    this.owner.form.touchMode = 0;

    final ClipboardManager clipboard = (ClipboardManager) this.owner.form.getSystemService(Context.CLIPBOARD_SERVICE);
    // Unregisters the clipboard listener that the long-press handler added when the mode began.
    clipboard.removePrimaryClipChangedListener(this.owner.form.clipListener);
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }
}
