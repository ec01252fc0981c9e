/*
 * Passes the int captured at construction to the inbox's deleteMessageAt on any button click; no
 * range check happens here.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RemoveDialogClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  final int position;
  
  RemoveDialogClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl, int paramInt)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
    this.position = paramInt;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    inbox.deleteMessageAt(position);
  }
}
