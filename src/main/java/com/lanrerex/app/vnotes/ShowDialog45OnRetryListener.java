/*
 * Performs the same action as a show-45 click: whatever the button index, it calls the inbox's
 * showDialog with id 45.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ShowDialog45OnRetryListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  ShowDialog45OnRetryListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    inbox.showDialog(45);
  }
}
