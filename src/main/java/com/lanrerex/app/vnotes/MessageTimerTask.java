/*
 * TimerTask that, when it fires on the timer's thread, posts message 135 with the stored argument
 * as arg1 to CM_App.mainHandler, so the handling runs on that handler's thread.
 */
package com.lanrerex.app.vnotes;

import android.os.Message;

import com.lanrerex.integration.app.CM_App;

import java.util.TimerTask;

final class MessageTimerTask extends TimerTask {
    private int argument;

    final VnoteManager vm;

    public MessageTimerTask(VnoteManager vn, int arg1)
    {
        vm = vn;
        argument = arg1;
    }

    public final void run()
    {
        Message message = CM_App.mainHandler.obtainMessage();
        message.what = 135;
        message.arg1 = argument;
        message.arg2 = 0;
        message.obj = null;
        CM_App.mainHandler.sendMessage(message);
    }
}
