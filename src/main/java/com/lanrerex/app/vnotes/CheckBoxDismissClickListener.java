package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

import com.lanrerex.app.customui.CheckBoxDialog;

/**
 * The dialog must be a CheckBoxDialog. Only a checked box is saved; unchecked leaves the setting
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
    CheckBoxDialog dialog = (CheckBoxDialog)paramDialogInterface;
    if (dialog.isChecked()) {
      inbox.saveAutoUpdate(dialog.isChecked());
    }
  }
}
