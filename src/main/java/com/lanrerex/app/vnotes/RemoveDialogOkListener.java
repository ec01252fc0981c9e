/*
 * On any button click, removes the dialog whose id was captured at construction, then calls
 * updateUpgradePrompt(true) if the inbox's useUpgradeDialogTheme flag is set.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RemoveDialogOkListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  final int position;
  
  RemoveDialogOkListener(CM_VnoteInbox paramCM_VoicemailInboxImpl, int paramInt)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
    this.position = paramInt;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    inbox.removeDialog(position);
    if (inbox.useUpgradeDialogTheme) {
      inbox.updateUpgradePrompt(true);
    }
  }
}
