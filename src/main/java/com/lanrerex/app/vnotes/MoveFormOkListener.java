package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * @brief ok click listener that starts the move.
 */
final class MoveFormOkListener implements DialogInterface.OnClickListener {
    final CM_VnoteInboxMoveForm form;

    /**
     * constructor
     * 
     * @param myForm
     *            your application activity
     */
    MoveFormOkListener(CM_VnoteInboxMoveForm myForm) {
        form = myForm;
    }

    /**
     * user clicked ok on the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores which; any button using this listener starts the move on the form.
        form.startMove();
    }

}
