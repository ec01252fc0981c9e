/*
 * Relays connectivity broadcasts to NetworkMonitor's data handlers (bit 1) as two app intents.
 * ROAMING_STATE carries the roaming flag as Data2 with Data1 0, and CONNECTIVITY_ACTION is a copy
 * of the whole broadcast. Each is posted to CM_Service when off its handler thread, otherwise
 * handed to NetworkMonitor.accept directly.
 */
package com.lanrerex.integration.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.lanrerex.integration.app.CM_Service;

final class ConnectivityReceiver
  extends BroadcastReceiver
{
  final NetworkMonitor monitor;
  
  ConnectivityReceiver(NetworkMonitor paramNetworkMonitor)
  {
    this.monitor = paramNetworkMonitor;
  }
  
  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    if ((CM_Service.getInstance() != null) && ("android.net.conn.CONNECTIVITY_CHANGE".equals(paramIntent.getAction())))
    {
      NetworkInfo localNetworkInfo = (NetworkInfo)paramIntent.getParcelableExtra("networkInfo");
      // Only network info of type 0 yields a roaming intent, and it is sent before the general
      // connectivity intent, so data handlers see the roaming flag first.
      if ((localNetworkInfo != null) && (localNetworkInfo.getType() == 0))
      {
        Intent localIntent2 = new Intent();
        localIntent2.setAction("com.lanrerex.app.vnotes.ROAMING_STATE");
        localIntent2.putExtra("Data1", 0);
        localIntent2.putExtra("Data2", localNetworkInfo.isRoaming());
        if (CM_Service.getInstance().getHandlerThreadId() != Thread.currentThread().getId())
        {
          CM_Service.getInstance();
          CM_Service.postEvent(localIntent2);
        }
        else
        {
          this.monitor.accept(localIntent2);
        }
      }
      // Cloning leaves the system intent untouched while the copy keeps every original extra under
      // the new action; this intent goes out even when networkInfo is missing.
      Intent localIntent1 = (Intent)paramIntent.clone();
      localIntent1.setAction("com.lanrerex.app.vnotes.CONNECTIVITY_ACTION");
      if (CM_Service.getInstance().getHandlerThreadId() != Thread.currentThread().getId())
      {
        CM_Service.getInstance();
        CM_Service.postEvent(localIntent1);
      }
      else
      {
        this.monitor.accept(localIntent1);
      }
    }
  }
}
