/*
 * On cancel, removes the dialog with the id given at construction; then, only when the inbox's
 * useUpgradeDialogTheme flag is set, calls updateUpgradePrompt with true.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RemoveDialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final CM_VnoteInbox inbox;
  final int position;
  
  RemoveDialogCancelListener(CM_VnoteInbox paramCM_VoicemailInboxImpl, int paramInt)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
    this.position = paramInt;
  }
  
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    inbox.removeDialog(position);
    if (inbox.useUpgradeDialogTheme) {
      inbox.updateUpgradePrompt(true);
    }
  }
}
