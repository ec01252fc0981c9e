/*
 * Any button press on the owning dialog makes the inbox show its dialog with id 45 via showDialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ShowDialog45ClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  ShowDialog45ClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    inbox.showDialog(45);
  }
}
