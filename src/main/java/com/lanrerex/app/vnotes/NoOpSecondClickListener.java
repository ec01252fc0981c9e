/*
 * Empty onClick implementation; a dialog button wired to it performs no inbox action, whatever
 * index that button reports.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpSecondClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  NoOpSecondClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
