/*
 * Cancel listener for dialog 106. It removes the dialog through the DialogQueueManager owner when
 * one was given. When the owner is null it falls back to the activity's removeDialog.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Removes dialog 106 through the owner, or the activity when there is no owner.
 */
final class OwnerCancelListener implements DialogInterface.OnCancelListener {

  final VnoteDialogManager controller;
  final DialogQueueManager owner;
  final Activity activity;

  OwnerCancelListener(VnoteDialogManager controller, DialogQueueManager owner, Activity activity) {
    this.controller = controller;
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Removing through the owner keeps the queue manager in charge of the dialogs it shows.
    if (owner != null) {
      owner.removeDialog(106);
    } else {
      activity.removeDialog(106);
    }
  }
}
