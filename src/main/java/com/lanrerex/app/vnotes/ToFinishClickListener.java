/*
 * Dialog button handler that finishes the recipient form activity, ignoring which button was
 * pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ToFinishClickListener implements android.content.DialogInterface.OnClickListener
{
    final CM_VnoteToForm toForm;
    
    ToFinishClickListener(CM_VnoteToForm form)
    {
        toForm = form;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        toForm.finish();
    }
}
