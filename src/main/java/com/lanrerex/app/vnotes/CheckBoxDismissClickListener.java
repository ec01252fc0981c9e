package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

import com.lanrerex.app.customui.CustomAlertDialog;

/**
 * The dialog must be a CustomAlertDialog. Only a checked box is saved; unchecked leaves the setting
 * unchanged.
 */
final class CheckBoxDismissClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  CheckBoxDismissClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    CustomAlertDialog dialog = (CustomAlertDialog)paramDialogInterface;
    if (dialog.isCheckboxChecked()) {
      inbox.updateUpgradePrompt(dialog.isCheckboxChecked());
    }
  }
}
