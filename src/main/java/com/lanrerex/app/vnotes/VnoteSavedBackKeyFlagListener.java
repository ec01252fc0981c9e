package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * On Back release, asks a running operation to stop through multiOperation instead of closing the
 * dialog.
 */
final class VnoteSavedBackKeyFlagListener
    implements DialogInterface.OnKeyListener
{
    VnoteSavedBackKeyFlagListener(CM_VnoteSaved aOwner) {
        owner = aOwner;
    }

    public boolean onKey(DialogInterface di, int keyCode, KeyEvent keyevent)
    {
        boolean bHandled = false;
        if(keyCode != KeyEvent.KEYCODE_BACK || keyevent.getAction() != KeyEvent.ACTION_UP) {
            bHandled = false;
        } else {
            // Only sets the flag; whoever polls multiOperation does the stopping.
            owner.multiOperation = true;
            bHandled = true;
        }
        return bHandled;
    }
    CM_VnoteSaved owner;
}
