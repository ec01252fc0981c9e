/*
 * No-op click handler: whichever button index arrives, nothing runs and no inbox state changes as
 * a result.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpInboxClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  NoOpInboxClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int which) {}
}
