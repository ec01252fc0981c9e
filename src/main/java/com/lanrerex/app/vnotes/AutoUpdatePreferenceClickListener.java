/*
 * Handles a click on the auto-update dialog. When the inbox uses rich dialogs, it first saves the
 * dialog's checkbox state as the auto-update preference, and then starts an upgrade check if there
 * is room for one. A check result of 0 queues alert 15 at high priority, and lack of space shows
 * alert 19 instead.
 */
package com.lanrerex.app.vnotes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.lanrerex.integration.upgrade.UpgradeManager;

final class AutoUpdatePreferenceClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  AutoUpdatePreferenceClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (this.inbox.richDialogs)
    {
      CheckBox checkBox = (CheckBox)((Dialog)Dialog.class.cast(paramDialogInterface)).findViewById(R.id.checkbox);
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VnoteManager.getInstance().getAppContext()).edit();
      editor.putBoolean("preference_allow_auto_update", checkBox.isChecked());
      // commit() writes synchronously, so the value is stored before the upgrade check below
      // begins.
      editor.commit();
    }
    if (UpgradeManager.hasSpaceForUpgrade())
    {
      if (VnoteManager.getInstance().checkForUpgradeWithOption(this.inbox, true) == 0) {
        this.inbox.alertHelper.show(15, AlertHelper.highPriority);
      }
    }
    else {
      this.inbox.alertHelper.show(19);
    }
  }
}
