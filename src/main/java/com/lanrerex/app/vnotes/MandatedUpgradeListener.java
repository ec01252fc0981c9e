/*
 * Dialog handler that starts an upgrade check only when UpgradeManager reports room for it. In
 * that case it asks VnoteManager for the status and shows dialog 7 only on a zero result; without
 * space it shows dialog 12.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrerex.integration.upgrade.UpgradeManager;

final class MandatedUpgradeListener implements android.content.DialogInterface.OnClickListener
{
    final CM_VnoteSettingsForm form;
    
    MandatedUpgradeListener(CM_VnoteSettingsForm form)
    {
        this.form = form;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if (UpgradeManager.hasSpaceForUpgrade())
        {
            // The cast requires the settings form to be an Activity.
            int result = VnoteManager.getInstance().checkUpgradeStatus((Activity) form);
            if (result == 0)
            {
                form.showDialog(7);
            }
        }
        else
        {
            form.showDialog(12);
        }
    }
}
