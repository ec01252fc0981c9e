/*
 * Click listener for dialog 106. Whichever button is pressed, it removes the dialog through the
 * DialogQueueManager owner, or through the activity when the owner is null.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Removes dialog 106 through the owner, or the activity when there is no owner.
 */
final class OwnerClickListener implements DialogInterface.OnClickListener {

  final VnoteDialogManager controller;
  final DialogQueueManager owner;
  final Activity activity;

  OwnerClickListener(VnoteDialogManager controller, DialogQueueManager owner, Activity activity) {
    this.controller = controller;
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The which argument is not read, so every button has the same effect.
    if (owner != null) {
      owner.removeDialog(106);
    } else {
      activity.removeDialog(106);
    }
  }
}
