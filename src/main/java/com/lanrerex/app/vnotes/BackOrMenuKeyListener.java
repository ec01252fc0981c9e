/*
 * Dialog key listener that consumes the back and search keys by returning true for them; any other
 * key returns false and gets default handling.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackOrMenuKeyListener
  implements DialogInterface.OnKeyListener
{
  final CM_VnoteInbox inbox;
  
  BackOrMenuKeyListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    return (paramInt == KeyEvent.KEYCODE_BACK) || (paramInt == KeyEvent.KEYCODE_SEARCH);
  }
}
