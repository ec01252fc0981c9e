package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Removes the dialog when the back key is released
 */
final class BackKeyDismissListener2 implements DialogInterface.OnKeyListener
{
  private final Activity activity;

  final VnoteDialogManager owner;


  /**
   * ctor
   */
  BackKeyDismissListener2(VnoteDialogManager p, Activity act)
  {
    owner = p;
    activity = act;
  }


  /**
   * Remove the dialog when the back key is released
   */
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode,
      KeyEvent event)
  {
    // Acts on key-up only, so the key-down passes through. Dialog 107 is removed whichever dialog
    // this listener is attached to.
    if (keyCode == KeyEvent.KEYCODE_BACK &&
        event.getAction() == KeyEvent.ACTION_UP)
    {
      // Remove this dialog
      activity.removeDialog(107);

      // The key has been handled
      return true;
    }

    return false;
  }
}
