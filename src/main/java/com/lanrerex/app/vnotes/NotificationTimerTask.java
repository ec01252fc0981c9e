/*
 * Timer task that, when fired, posts message 135 to CM_App.messages with its stored integer in
 * arg1, so the handler of that queue does the work rather than the timer thread.
 */
package com.lanrerex.app.vnotes;

import android.os.Message;

import com.lanrerex.integration.app.CM_App;

import java.util.TimerTask;

final class NotificationTimerTask extends TimerTask {
    final VnoteManager manager;
    private int arg;

    public NotificationTimerTask(VnoteManager vnoteManager, int i) {
        manager = vnoteManager;
        arg = i;
    }

    public final void run() {
        Message message = CM_App.messages.obtainMessage();
        message.what = 135;
        message.arg1 = arg;
        message.arg2 = 0;
        message.obj = null;
        CM_App.messages.sendMessage(message);
    }
}
