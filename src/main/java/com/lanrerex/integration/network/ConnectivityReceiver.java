/*
 * Turns each system connectivity broadcast into one or two private intents for the owning
 * NetworkStateMonitor. When the changed network is mobile, a ROAMING_STATE intent carries the
 * roaming flag. A copy of the original broadcast, renamed to CONNECTIVITY_ACTION, is then always
 * sent. Each intent passes the same thread check: CM_Service.postIntent off the handler thread,
 * accept called directly on it.
 */
package com.lanrerex.integration.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrerex.integration.app.CM_Service;

final class ConnectivityReceiver extends BroadcastReceiver
{
    // -----------------------------------------------------------------------------
    final NetworkStateMonitor monitor;

    // -----------------------------------------------------------------------------
    ConnectivityReceiver(NetworkStateMonitor inReceiver)
    {
        monitor = inReceiver;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(CM_Service.getInstance() != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            Intent cloneIntent;
            // Without the network-info extra the roaming step is skipped, but the
            // CONNECTIVITY_ACTION copy below is still sent.
            NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if(networkInfo != null)
            {
                if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    cloneIntent = new Intent();
                    cloneIntent.setAction("com.lanrerex.app.vnotes.ROAMING_STATE");
                    cloneIntent.putExtra("Data1", ConnectivityManager.TYPE_MOBILE);
                    cloneIntent.putExtra("Data2", networkInfo.isRoaming()); // boolean        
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
            // Cloning keeps every extra of the broadcast, including the network info, so listeners
            // can read them under the new action name.
            cloneIntent = (Intent)intent.clone();
            cloneIntent.setAction("com.lanrerex.app.vnotes.CONNECTIVITY_ACTION");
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
