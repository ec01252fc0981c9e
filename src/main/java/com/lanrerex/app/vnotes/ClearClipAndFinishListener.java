/*
 * Dialog button handler that ignores which button was pressed, empties the deleted-notes folder
 * through the app-wide context from VnoteManager, and then finishes the playback activity.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.content.DialogInterface;

final class ClearClipAndFinishListener implements
    DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;

  ClearClipAndFinishListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    final Context context = VnoteManager.getAppContext();
    VnoteUtils.emptyDeletedFolder(context);
    this.form.finish();
  }
}
