/*
 * Dialog button handler that asks the forward form to show its dialog with id 4, ignoring which
 * button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ForwardShowDialogClickListener implements android.content.DialogInterface.OnClickListener
{
    final CM_VnoteTextForwardForm forwardForm;
    
    ForwardShowDialogClickListener(CM_VnoteTextForwardForm form)
    {
        forwardForm = form;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        forwardForm.showDialog(4);
    }
}
