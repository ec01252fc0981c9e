/*
 * Whatever button index arrives, onClick forwards the inbox's photoID to deleteMessageById, read
 * at click time rather than at construction.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RetryInboxClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  RetryInboxClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    inbox.deleteMessageById(inbox.photoID);
  }
}
