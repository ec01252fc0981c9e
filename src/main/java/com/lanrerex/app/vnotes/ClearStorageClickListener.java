/*
 * Clears storage with the application context and then has the inbox copy the selected items to
 * the SD card, in that order, on any button click.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ClearStorageClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  ClearStorageClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    VnoteUtils.clearStorage(inbox.getApplicationContext());
    inbox.copySelectedToSdCard();
  }
}
