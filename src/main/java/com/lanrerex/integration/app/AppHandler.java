/*
 * Routes messages on the given looper. Codes 100 to 199 go to CM_App.notes, and code 9000 turns
 * notification restore on or off.
 */
package com.lanrerex.integration.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrerex.app.vnotes.VnoteManager;

public final class AppHandler extends Handler {
    final CM_App app;

    public AppHandler(CM_App app, Looper looper) {
        super(looper);
        this.app = app;
    }

    @Override
    public final void handleMessage(Message message) {
        // Both bounds are inclusive, so StorageStateReceiver's 137 and 138 land here. Any code
        // outside this range other than 9000 is dropped.
        if(message.what >= 100 && message.what <= 199) {
            CM_App.notes.accept(message.what, message.arg1, message.arg2, message.obj);
            return;
        }

        if(message.what == 9000) {
            boolean enabled = message.arg1 != 0;
            VnoteManager.handleRestoreNotifications(enabled);
        }
    }
}
