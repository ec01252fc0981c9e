/*
 * On any button click, asks the inbox to delete the message whose id is stored in its photoID
 * field.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RefreshInboxClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  RefreshInboxClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int arg1)
  {
    inbox.deleteMessageById(inbox.photoID);
  }
}
