package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * line filter back key listener just ensures the dialog is dismissed.
 */
final class FilterBackKeyListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param inboxToWrap
     *            owning inbox
     */
    FilterBackKeyListener(CM_VnoteInbox inboxToWrap) {
        inbox = inboxToWrap;
    }

    /**
     * back key release. dismiss the dialog.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Acts only on the back release, so dialog 23 is removed once per press. Returns false so
        // the dialog's own back handling still runs.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            inbox.removeDialog(23);
        }
        return false;
    }

}
