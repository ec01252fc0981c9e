package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;
import com.lanrerex.integration.logging.Logger;

/**
 * back key listener that drops pending message 3 and removes dialog 27
 */
final class BackKeyCancelListener2 implements DialogInterface.OnKeyListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            your application inbox
     */
    BackKeyCancelListener2(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * return listener. the event is never consumed.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Any back event, press or release, drops pending what=3 messages from the inbox handler
        // and removes dialog 27. Returning false keeps the default back behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.logInfo(6, "KeyEvent.KEYCODE_BACK ");
            inbox.handler.removeMessages(3);
            inbox.mAlertHelper.removeDialog(27);
        }
        return false;
    }
}
