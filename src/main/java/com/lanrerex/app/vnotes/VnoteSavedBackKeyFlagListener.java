package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * On Back release, asks a running operation to stop through cancelRequested instead of closing the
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
            // Only sets the flag; whoever polls cancelRequested does the stopping.
            owner.cancelRequested = true;
            bHandled = true;
        }
        return bHandled;
    }
    CM_VnoteSaved owner;
}
