package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * @brief listener for back key in move progress dialog. Removes the dialog and finishes the move.
 */
final class MoveFormBackKeyListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInboxMoveForm form;

    /**
     * constructor
     * 
     * @param myform
     *            move form activity
     */
    MoveFormBackKeyListener(CM_VnoteInboxMoveForm myform) {
        form = myform;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On back release: remove dialog 5, finish the move, show the toast, and consume the
            // event so the dialog does not cancel itself.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                form.removeDialog(CM_VnoteInboxMoveForm.DIALOG_CANCEL_MOVE);
                form.finishMove();
                form.showMovedToSdToast();
                return true;
            }
        }
        return false;
    }

}
