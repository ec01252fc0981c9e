/*
 * A click listener whose body is empty; attaching it to a button adds no behaviour beyond the
 * dialog's default.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpDialogOkListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  NoOpDialogOkListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int which) {}
}
