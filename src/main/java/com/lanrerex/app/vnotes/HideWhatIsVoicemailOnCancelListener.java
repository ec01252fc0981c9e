/*
 * Turns off the same show-what-is-voicemail preference when the dialog is cancelled, for example
 * by Back. Cancelling thus matches the button handler.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class HideWhatIsVoicemailOnCancelListener
    implements DialogInterface.OnCancelListener
{

    final VnoteDialogManager screen;

    HideWhatIsVoicemailOnCancelListener(VnoteDialogManager screen)
    {
        super();
        this.screen = screen;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        VnoteManager.setPreferenceBoolean("preference_show_what_is_voicemail", false);
    }
}
