/*
 * Key listener for dialog 106. Releasing Back removes the dialog from the activity and consumes
 * the event. Every other key, and the key-down, returns false and keeps the default handling.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Removes dialog 106 when the back key is released.
 */
final class Dialog106KeyListener implements DialogInterface.OnKeyListener {

  final VnoteDialogManager controller;
  final Activity activity;

  Dialog106KeyListener(VnoteDialogManager controller, Activity activity) {
    this.controller = controller;
    this.activity = activity;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean result = false;

    // Checking ACTION_UP means a single press of Back triggers one removal, not two.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
      activity.removeDialog(106);
      result = true;
    }

    return result;
  }
}
