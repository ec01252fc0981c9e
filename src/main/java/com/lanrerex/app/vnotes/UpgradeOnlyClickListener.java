/*
 * Starts an upgrade check on any click without touching preferences. When UpgradeManager reports
 * room, a result of 0 from checkForUpgradeWithOption queues dialog 15 at high priority; with no
 * room, dialog 19 is shown instead.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

import com.lanrerex.integration.upgrade.UpgradeManager;

final class UpgradeOnlyClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  UpgradeOnlyClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    if (UpgradeManager.hasSpaceForUpgrade())
    {
      if (VnoteManager.getInstance().checkForUpgradeWithOption(this.inbox, true) == 0) {
        this.inbox.mAlertHelper.showDialogWithPriority(15, DialogQueueManager.highPriority);
      }
    }
    else {
      this.inbox.mAlertHelper.showDialog(19);
    }
  }
}
