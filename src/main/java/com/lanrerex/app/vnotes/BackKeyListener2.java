/*
 * Dialog key listener that consumes only the search key by returning true for it, so back and
 * every other key keep their default handling.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener2
  implements DialogInterface.OnKeyListener
{
  final CM_VnoteInbox inbox;
  
  BackKeyListener2(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    return paramInt == KeyEvent.KEYCODE_SEARCH;
  }
}
