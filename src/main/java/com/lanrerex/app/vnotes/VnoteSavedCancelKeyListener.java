/*
 * On Back release, ends the delete through onDeleteFinished and then removes the owner's dialog
 * 33, consuming the event. All other key events return false, unhandled.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class VnoteSavedCancelKeyListener
    implements DialogInterface.OnKeyListener
{
    VnoteSavedCancelKeyListener(CM_VnoteSaved aOwner) {
        owner = aOwner;
    }

    public boolean onKey(DialogInterface di, int keyCode, KeyEvent keyevent)
    {
        boolean bHandled = false;
        if(keyCode != KeyEvent.KEYCODE_BACK || keyevent.getAction() != KeyEvent.ACTION_UP) {
            bHandled = false;
        } else {
        	owner.onDeleteFinished();
			owner.removeDialog(33);
            bHandled = true;
        }
        return bHandled;
    }
    CM_VnoteSaved owner;
}
