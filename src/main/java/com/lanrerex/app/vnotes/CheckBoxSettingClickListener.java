/*
 * On click, stores the checkbox state as the don't-ask-again flag when the box exists, removes
 * dialog 49, then shows dialog 203 if the tips intro should appear and dialog 207 otherwise.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

final class CheckBoxSettingClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  CheckBoxSettingClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    CheckBox checkBox = (CheckBox)((AlertDialog)paramDialogInterface).findViewById(R.id.checkbox);
    if (checkBox != null) {
      VnoteManager.getInstance().setDontAskAgain(checkBox.isChecked());
    }
    // Dialog 49 is removed even when the layout has no checkbox.
    this.inbox.mAlertHelper.removeDialog(49);
    if (VnoteUtils.shouldShowTipsIntro()) {
      this.inbox.mAlertHelper.showDialog(203);
    } else {
      this.inbox.mAlertHelper.showDialog(207);
    }
  }
}
