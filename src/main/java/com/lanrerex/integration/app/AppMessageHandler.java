package com.lanrerex.integration.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrerex.app.vnotes.VnoteManager;

/**
 * Receives callback messages from threads.
 */
public final class AppMessageHandler extends Handler {
    final CM_App app;

    /**
     * Constructs a <code>AppMessageHandler</code> object.
     */
    public AppMessageHandler(final CM_App app, final Looper looper) {
        super(looper);
        this.app = app;
    }

    /**
     * Forwards messages to the voicemail manager.
     * 
     * @param msg
     */
    @Override
    public final void handleMessage(final Message msg) {
        // Values 100 to 199 go to the voicemail manager, 9000 triggers restore and batch, and all
        // others are ignored.
        if ((msg.what >= 100) && (msg.what <= 199)) {
            // messages in the 100-199 range go to the voicemail manager
            CM_App.notes.accept(msg.what, msg.arg1, msg.arg2, msg.obj);
        } else if (msg.what == 9000) {
            final VnoteManager appMgr = CM_App.notes;
            // A nonzero arg1 passes true.
            VnoteManager.handleRestoreNotifications(msg.arg1 != 0);
        }

    }
}
