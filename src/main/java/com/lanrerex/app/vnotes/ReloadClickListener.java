package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Click handler that refreshes the form's playback views for any button, without closing progress
 * dialogs as RefreshViewsRunnable does.
 */
final class ReloadClickListener implements DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;

  ReloadClickListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    this.form.refreshPlaybackViews();
  }
}
