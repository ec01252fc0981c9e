/*
 * Recomputes the inbox's checkedIds from the current selection before starting the SD card copy,
 * so checkedIds is current when copySelectedToSdCard is called.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RefreshSelectionClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  RefreshSelectionClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    inbox.checkedIds = this.inbox.getCheckedIds();
    inbox.copySelectedToSdCard();
  }
}
