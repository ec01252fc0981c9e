/*
 * On click, asks VnoteManager for the upgrade status; only a result of 0 queues dialog 16 at high
 * priority, and any other value shows nothing.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class TrialCheckClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  TrialCheckClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (VnoteManager.getInstance().checkUpgradeStatus() == 0) {
      this.inbox.mAlertHelper.showDialogWithPriority(16, DialogQueueManager.highPriority);
    }
  }
}
