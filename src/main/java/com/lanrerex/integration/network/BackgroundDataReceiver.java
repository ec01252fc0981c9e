/*
 * Handles the background-data setting broadcast. It reads the current setting from
 * ConnectivityManager and forwards it to the owning NetworkStateMonitor as a THIRD_PARTY_BLOCK
 * intent, with Data1 set to -2 and Data2 holding that boolean. Delivery follows the same thread
 * rule as the other receivers: posted through CM_Service off its handler thread, passed to accept
 * directly on it.
 */
package com.lanrerex.integration.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanrerex.integration.app.CM_Service;

final class BackgroundDataReceiver extends BroadcastReceiver
{
    // -----------------------------------------------------------------------------
    final NetworkStateMonitor monitor;

    // -----------------------------------------------------------------------------
    BackgroundDataReceiver(NetworkStateMonitor inReceiver)
    {
        monitor = inReceiver;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(CM_Service.getInstance() != null && ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(intent.getAction()))
        {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager != null)
            {
                Intent cloneIntent = new Intent();
                cloneIntent.setAction("com.lanrerex.app.vnotes.THIRD_PARTY_BLOCK");
                cloneIntent.putExtra("Data1", -2);
                // The value comes from the manager at receive time, not from the broadcast extras,
                // so an intent replayed by addListener also reports the current setting.
                cloneIntent.putExtra("Data2", manager.getBackgroundDataSetting()); 
                if(CM_Service.getInstance().getHandlerThreadId() != Thread.currentThread().getId())
                {
                    CM_Service.postIntent(cloneIntent);
                }
                else
                {
                    monitor.accept(cloneIntent);
                }       
            }
       }
    }
}
