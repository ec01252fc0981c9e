/*
 * Click listener that finishes the inbox activity whichever dialog button it is attached to, with
 * no check of the button index.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class FinishActivityClickListener2
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  FinishActivityClickListener2(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    inbox.finish();
  }
}
