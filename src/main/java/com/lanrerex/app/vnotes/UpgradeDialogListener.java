/*
 * Dialog handler that checks space with UpgradeManager first. With space it asks VnoteManager for
 * the upgrade status through the form as an Activity and shows dialog 7 only when that returns 0;
 * otherwise it shows dialog 12.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrerex.integration.upgrade.UpgradeManager;

final class UpgradeDialogListener implements android.content.DialogInterface.OnClickListener
{
    final CM_VnoteSettingsForm form;
    
    UpgradeDialogListener(CM_VnoteSettingsForm form)
    {
        this.form = form;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if (UpgradeManager.hasSpaceForUpgrade())
        {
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
