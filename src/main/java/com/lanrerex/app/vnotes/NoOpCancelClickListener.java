/*
 * Empty click listener: the button it is attached to runs no app code beyond the dialog's own
 * handling.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpCancelClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  NoOpCancelClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int which) {}
}
