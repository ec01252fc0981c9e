/*
 * Forwards system date and time change broadcasts to the handler in CM_App.messages, as message
 * code 117 for a date change and 118 for a time set; it does nothing while that handler is null or
 * for other actions.
 */
package com.lanrerex.integration.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class DateTimeChangeReceiver extends BroadcastReceiver
{

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals("android.intent.action.DATE_CHANGED"))
        {
            if (CM_App.messages != null)
            {
                Message message = CM_App.messages.obtainMessage();
                message.what = 117;
                CM_App.messages.sendMessage(message);
            }
        } else
        if (action.equals("android.intent.action.TIME_SET") && CM_App.messages != null)
        {
            Message message1 = CM_App.messages.obtainMessage();
            message1.what = 118;
            CM_App.messages.sendMessage(message1);
            return;
        }
    }

    /**
     * Holds no state; all the work happens in onReceive.
     */
    DateTimeChangeReceiver()
    {
    }
}
