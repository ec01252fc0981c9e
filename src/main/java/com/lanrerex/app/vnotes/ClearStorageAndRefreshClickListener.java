/*
 * On any button click, clears storage through VnoteUtils with the application context, then has
 * the inbox retry the selected move once that call returns.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ClearStorageAndRefreshClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  ClearStorageAndRefreshClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    VnoteUtils.clearStorage(inbox.getApplicationContext());
    inbox.retrySelectedMove();
  }
}
