/*
 * Turns off the show-whats-new preference when the dialog is cancelled, such as by Back, so
 * cancelling matches the button handler.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class HideWhatsNewOnCancelListener
    implements DialogInterface.OnCancelListener
{

    final VnoteDialogManager screen;

    HideWhatsNewOnCancelListener(VnoteDialogManager screen)
    {
        super();
        this.screen = screen;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        VnoteManager.setPreferenceBoolean("preference_show_whats_new_voicemail", false);
    }
}
