/*
 * Dialog button handler that passes the settings form to VnoteUtils.callOwnNumber, whatever button
 * was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteActionClickListener implements android.content.DialogInterface.OnClickListener
{
    final CM_VnoteSettingsForm form;
    
    VnoteActionClickListener(CM_VnoteSettingsForm form)
    {
        this.form = form;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        VnoteUtils.callOwnNumber(form);
    }
}
