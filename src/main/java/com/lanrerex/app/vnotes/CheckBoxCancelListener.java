package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

import com.lanrerex.app.customui.CheckBoxDialog;

/**
 * Cancel path (back or outside touch) saves the auto-update choice only when the box is checked.
 */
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
    CheckBoxDialog dialog = (CheckBoxDialog)paramDialogInterface;
    if (dialog.isChecked()) {
      inbox.saveAutoUpdate(dialog.isChecked());
    }
  }
}
