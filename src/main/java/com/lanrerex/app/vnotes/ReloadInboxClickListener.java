/*
 * Deletes the message identified by the inbox's photoID through deleteMessageById, whichever
 * dialog button triggered the click.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ReloadInboxClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  ReloadInboxClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int arg1)
  {
    inbox.deleteMessageById(inbox.photoID);
  }
}
