/*
 * On click, saves the dialog checkbox as the don't-ask-again flag, shows alert 216 if any plan is
 * visible, and in every case dismisses alert 49.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

final class CheckBoxRatingClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  CheckBoxRatingClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    CheckBox checkBox = (CheckBox)((AlertDialog)paramDialogInterface).findViewById(R.id.checkbox);
    // A layout without the checkbox skips both the save and alert 216, but alert 49 is still
    // dismissed below.
    if (checkBox != null)
    {
      VnoteManager.getInstance().setDontAskAgain(checkBox.isChecked());
      if (VnoteManager.getPlanRegistry().getVisiblePlanCount() > 0) {
        this.inbox.alertHelper.show(216);
      }
    }
    this.inbox.alertHelper.dismiss(49);
  }
}
