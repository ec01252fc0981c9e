package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * @brief dialog listener for close button in move progress dialog.
 */
final class MoveFormCloseListener implements DialogInterface.OnClickListener {

    final CM_VnoteInboxMoveForm form;

    /**
     * constructor
     * 
     * @param myform
     *            move form activity
     */
    MoveFormCloseListener(CM_VnoteInboxMoveForm myform) {
        form = myform;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // finishMove() runs before the toast. Unlike the back key path, dialog 5 is not removed
        // here.
        form.finishMove();
        form.showMovedToSdToast();
    }
}
