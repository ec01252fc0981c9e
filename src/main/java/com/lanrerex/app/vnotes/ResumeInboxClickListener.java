/*
 * Click handling reduces to one call: the inbox deletes the message whose id is held in its
 * photoID field.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ResumeInboxClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  ResumeInboxClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    inbox.deleteMessageById(inbox.photoID);
  }
}
