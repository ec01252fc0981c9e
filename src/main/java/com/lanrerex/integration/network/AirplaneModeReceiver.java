/*
 * Turns the system airplane-mode broadcast into a private AIRPLANE_MODE intent, with Data1 set to
 * -2 and Data2 holding the broadcast's "state" boolean. It then hands the intent to the
 * NetworkStateMonitor that created this receiver, by one of two routes chosen by the calling
 * thread.
 */
package com.lanrerex.integration.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrerex.integration.app.CM_Service;

final class AirplaneModeReceiver extends BroadcastReceiver
{
    // -----------------------------------------------------------------------------
    final NetworkStateMonitor monitor;

    // -----------------------------------------------------------------------------
    AirplaneModeReceiver(NetworkStateMonitor inReceiver)
    {
        monitor = inReceiver;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Nothing is forwarded before CM_Service exists, because its handler thread id decides the
        // delivery route.
        if(CM_Service.getInstance() != null && Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()))
        {
            Bundle bldExtras = intent.getExtras();
            if(bldExtras != null)
            {
                Intent cloneIntent = new Intent();
                cloneIntent.setAction("com.lanrerex.app.vnotes.AIRPLANE_MODE");
                cloneIntent.putExtra("Data1", -2);
                cloneIntent.putExtra("Data2", bldExtras.getBoolean("state")); 
				// Off the service's handler thread the intent goes to CM_Service.postIntent; on
				// that thread it is passed straight to the monitor's accept.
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
