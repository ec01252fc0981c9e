/*
 * Click handler that runs the form's performDelete for any button, the same action the
 * MSG_REFRESH_FB_UPDATE message triggers.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RefreshClickListener implements DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;

  RefreshClickListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    this.form.performDelete();
  }
}
