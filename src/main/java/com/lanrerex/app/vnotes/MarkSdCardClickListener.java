/*
 * Any button press on the dialog calls VnoteUtils.markSdCard with the inbox, ignoring which button
 * was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class MarkSdCardClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  MarkSdCardClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    VnoteUtils.markSdCard(inbox);
  }
}
