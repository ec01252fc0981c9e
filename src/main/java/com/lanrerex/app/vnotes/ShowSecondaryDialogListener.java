/*
 * Click handler that shows dialog 25 from the form, ignoring which button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ShowSecondaryDialogListener implements DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;

  ShowSecondaryDialogListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    form.showDialog(25);
  }
}
