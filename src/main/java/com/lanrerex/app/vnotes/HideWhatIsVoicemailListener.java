/*
 * On any button click, stores false for the show-what-is-voicemail preference; the button index
 * plays no part.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class HideWhatIsVoicemailListener implements DialogInterface.OnClickListener
{
  final VnoteDialogManager screen;

  HideWhatIsVoicemailListener(VnoteDialogManager screen)
  {
    this.screen = screen;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    VnoteManager.setPreferenceBoolean("preference_show_what_is_voicemail", false);
  }
}
