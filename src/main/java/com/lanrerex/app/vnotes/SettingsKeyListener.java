/*
 * Dialog key handler for the settings form. Back checks upgrade status and removes dialog 8,
 * Search is consumed with no action, and every other key returns false so the dialog handles it as
 * usual.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SettingsKeyListener implements android.content.DialogInterface.OnKeyListener
{
    final CM_VnoteSettingsForm settingsForm;
    
    SettingsKeyListener(CM_VnoteSettingsForm vnotesettingsform)
    {
        super();
        settingsForm = vnotesettingsform;
    }
    
    @Override
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        boolean flag = true;
        // KEYCODE_BACK requests the registration state and removes the dialog; the event is
        // consumed.
        if(i == KeyEvent.KEYCODE_BACK)
        {
            VnoteManager.getInstance().checkUpgradeStatus();
            settingsForm.removeDialog(8);
        } else
        if(i == KeyEvent.KEYCODE_SEARCH)
            flag = true;
        else
            flag = false;
        return flag;
    }
}
