/*
 * On any button click, calls the static CM_VnoteInbox.HideverticalStrip, so no particular inbox
 * instance is involved in the call.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ResetDefaultsClickListener
  implements DialogInterface.OnClickListener
{
  final CM_VnoteInbox inbox;
  
  ResetDefaultsClickListener(CM_VnoteInbox paramCM_VoicemailInboxImpl)
  {
    this.inbox = paramCM_VoicemailInboxImpl;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	  CM_VnoteInbox.HideverticalStrip();
  }
}
