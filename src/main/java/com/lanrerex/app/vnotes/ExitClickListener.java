/*
 * Click handler that finishes the playback activity for any button it is attached to, ignoring
 * which one.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;

  ExitClickListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    form.finish();
  }
}
