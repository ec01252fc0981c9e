/*
 * Removes dialog 103 from the activity when any of its buttons is clicked.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * RemoveDialog103ClickListener - removes dialog 103 on click.
 *
 */
final class RemoveDialog103ClickListener implements DialogInterface.OnClickListener {

  final VnoteDialogManager controller;
  final Activity activity;

  RemoveDialog103ClickListener(VnoteDialogManager controller, Activity activity) {
    this.controller = controller;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.removeDialog(103);
  }
}
