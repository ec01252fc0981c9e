/*
 * onClick is empty, so pressing the attached button leaves the inbox and its state exactly as they
 * were.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpDialogClickListener2
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  NoOpDialogClickListener2(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int which) {}
}
