/*
 * Cancel handler for the shared-lines form's dialog 1. Removing rather than dismissing discards
 * the managed dialog, so the next showDialog(1) builds it again from scratch.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SharedLinesCancelListener implements android.content.DialogInterface.OnCancelListener
{
    final CM_VnoteSharedPhoneLinesSettingsForm sharedLinesForm;
    
    SharedLinesCancelListener(CM_VnoteSharedPhoneLinesSettingsForm form)
    {
        sharedLinesForm = form;
    }
    
    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        sharedLinesForm.removeDialog(1);
    }

}
