/*
 * Swallows back and search presses in the dialog it is set on, so back cannot cancel that dialog;
 * every other key returns false and passes through.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackOrMenuKeyListener2
  implements DialogInterface.OnKeyListener
{
  final CM_VnoteInbox inbox;
  
  BackOrMenuKeyListener2(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    return (paramInt == KeyEvent.KEYCODE_BACK) || (paramInt == KeyEvent.KEYCODE_SEARCH);
  }
}
