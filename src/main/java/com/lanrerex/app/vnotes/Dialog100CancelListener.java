/*
 * Cancel listener for dialog 100: cancelling calls the activity's removeDialog(100), so the dialog
 * is discarded and built afresh the next time it is shown.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Removes dialog 100 when it is cancelled.
 */
final class Dialog100CancelListener implements DialogInterface.OnCancelListener {

  final VnoteDialogManager controller;
  final Activity activity;

  Dialog100CancelListener(VnoteDialogManager controller, Activity activity) {
    this.controller = controller;
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.removeDialog(100);
  }
}
