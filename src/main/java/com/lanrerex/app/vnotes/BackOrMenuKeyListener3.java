/*
 * Returning true for back or search stops the dialog from acting on those two keys, including
 * cancelling on back; all other key codes are left to it.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackOrMenuKeyListener3
  implements DialogInterface.OnKeyListener
{
  final CM_VnoteInbox inbox;
  
  BackOrMenuKeyListener3(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    return (paramInt == KeyEvent.KEYCODE_BACK) || (paramInt == KeyEvent.KEYCODE_SEARCH);
  }
}
