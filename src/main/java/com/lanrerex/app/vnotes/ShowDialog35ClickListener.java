/*
 * Opens the inbox's managed dialog 35 through showDialog on any button click, without checking
 * which button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ShowDialog35ClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  ShowDialog35ClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    inbox.showDialog(35);
  }
}
