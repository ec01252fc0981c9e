/*
 * When the dialog is cancelled, an unchecked box leaves the upgrade prompt setting alone, while a
 * checked box passes true to the inbox's updateUpgradePrompt.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

import com.lanrerex.app.customui.CustomAlertDialog;

final class CheckBoxCancelListener
  implements DialogInterface.OnCancelListener
{
  final CM_VnoteInbox inbox;
  
  CheckBoxCancelListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // The dialog must be a CustomAlertDialog or this cast throws ClassCastException.
    CustomAlertDialog dialog = (CustomAlertDialog)paramDialogInterface;
    if (dialog.isCheckboxChecked()) {
      inbox.updateUpgradePrompt(dialog.isCheckboxChecked());
    }
  }
}
