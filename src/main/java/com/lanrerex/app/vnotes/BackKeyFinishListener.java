/*
 * Key listener for a dialog that finishes the playback activity when the back key reaches the
 * dialog, and reports the key as consumed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyFinishListener implements DialogInterface.OnKeyListener {
  final CM_VnotePlaybackForm form;

  BackKeyFinishListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public boolean onKey(final DialogInterface dialog, final int keyCode,
      final KeyEvent event) {
    // Returning false for other keys leaves them to the dialog's default handling.
    boolean consumed = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      form.finish();
      consumed = true;
    }
    return consumed;
  }
}
