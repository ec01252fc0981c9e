/*
 * Key listener that removes dialog 17 and consumes the event when back or search is pressed; any
 * other key returns false and gets the dialog's normal handling.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissDialog17KeyListener implements DialogInterface.OnKeyListener {
  final CM_VnotePlaybackForm form;

  DismissDialog17KeyListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public boolean onKey(final DialogInterface dialog, final int keyCode,
      final KeyEvent event) {
    boolean consumed = false;
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
      this.form.removeDialog(17);
      consumed = true;
    }
    return consumed;
  }
}
