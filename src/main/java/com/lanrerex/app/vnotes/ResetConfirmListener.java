package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Empties the trash and then resets the remote state of the playback form.
 */
final class ResetConfirmListener implements DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;

  ResetConfirmListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // Emptying the trash comes before the reset, so the remote reset runs only after the trash has
    // been cleared.
    VnoteUtils.emptyDeletedFolder(this.form.getApplicationContext());
    this.form.performDelete();
  }
}
