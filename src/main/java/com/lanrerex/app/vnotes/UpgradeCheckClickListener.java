/*
 * Saves auto-update only when the CheckBoxDialog's box is checked, then tries an upgrade. With
 * space available, a check result of 0 shows alert 15 at high priority; without space, alert 19 is
 * shown.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

import com.lanrerex.app.customui.CheckBoxDialog;
import com.lanrerex.integration.upgrade.UpgradeManager;

final class UpgradeCheckClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  UpgradeCheckClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Any other dialog type makes this cast throw ClassCastException.
    CheckBoxDialog dialog = (CheckBoxDialog)paramDialogInterface;
    if (dialog.isChecked()) {
      inbox.saveAutoUpdate(dialog.isChecked());
    }
    if (UpgradeManager.hasSpaceForUpgrade())
    {
      if (VnoteManager.getInstance().checkForUpgradeWithOption(inbox, true) == 0) {
        inbox.alertHelper.show(15, AlertHelper.highPriority);
      }
    }
    else {
    	inbox.alertHelper.show(19);
    }
  }
}
