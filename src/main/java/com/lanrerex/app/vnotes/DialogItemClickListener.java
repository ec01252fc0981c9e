/*
 * Share-target list handler: looks up the clicked row in the alert's list adapter and passes that
 * ResolveEntry to the form's share routine.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The {@link AlertDialog} item click listener.
 * 
 */
final class DialogItemClickListener implements DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;

  DialogItemClickListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    final AlertDialog alert = (AlertDialog) dialog;
    // Alerts without a list view do nothing; the adapter must hold ResolveEntry items or the cast
    // throws.
    if (alert.getListView() != null) {
      final ResolveEntry item = (ResolveEntry) alert.getListView().getAdapter()
          .getItem(which);
      CM_VnotePlaybackForm.onSharePlayback(this.form, item);
    }
  }
}
