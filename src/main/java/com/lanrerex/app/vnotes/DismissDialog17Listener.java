/*
 * Click handler that removes dialog 17 whichever button was pressed, so the form rebuilds it when
 * next shown.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DismissDialog17Listener implements DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;

  DismissDialog17Listener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    form.removeDialog(17);
  }
}
