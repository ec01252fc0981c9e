/*
 * On release of Back, sets the move form's cancelRequested flag and consumes the event, so the
 * dialog stays open. Other keys, and the press itself, are not consumed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MoveFormBackKeyFlagListener
    implements DialogInterface.OnKeyListener
{

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        boolean bHandled = false;
        if(keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            bHandled = false;
        } else {
            // MoveFormConfirmListener clears this flag again when a new move is confirmed.
            form.cancelRequested = true;
            bHandled = true;
        }
        return bHandled;
    }

    MoveFormBackKeyFlagListener(CM_VnoteSavedMoveForm aOwner)
    {
        form = aOwner;
    }

    CM_VnoteSavedMoveForm form;
}
