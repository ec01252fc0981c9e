/*
 * Dialog button handler that shows dialog 4 on the settings form, whatever button index is passed
 * in.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class OpenOptionsClickListener implements android.content.DialogInterface.OnClickListener
{
    final CM_VnoteSettingsForm form;
    
    OpenOptionsClickListener(CM_VnoteSettingsForm form)
    {
        this.form = form;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.showDialog(4);
    }
}
