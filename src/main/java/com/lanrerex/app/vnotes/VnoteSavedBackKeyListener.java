/*
 * On Back release, removes the owner's dialog 28, finishes the move and shows the moved-to-inbox
 * toast, consuming the event. Other keys and the press are left to the dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class VnoteSavedBackKeyListener
    implements DialogInterface.OnKeyListener
{
    VnoteSavedBackKeyListener(CM_VnoteSaved aOwner) {
        owner = aOwner;
    }

    public boolean onKey(DialogInterface di, int keyCode, KeyEvent keyevent)
    {
        boolean bHandled = false;
        if(keyCode != KeyEvent.KEYCODE_BACK || keyevent.getAction() != KeyEvent.ACTION_UP) {
            bHandled = false;
        } else {
        	owner.removeDialog(28);
        	owner.onMoveFinished();
            owner.showMovedToInboxToast();
            bHandled = true;
        }
        return bHandled;
    }
    CM_VnoteSaved owner;
}
