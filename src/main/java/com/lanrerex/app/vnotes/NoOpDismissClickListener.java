/*
 * Receives button clicks and discards them; the dialog, the which index and the inbox are all left
 * untouched.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpDismissClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  NoOpDismissClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int which) {}
}
