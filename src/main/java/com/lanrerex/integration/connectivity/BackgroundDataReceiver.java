/*
 * Reports changes of the background-data setting as the app's THIRD_PARTY_BLOCK intent, which
 * NetworkMonitor routes to its block handlers (bit 8). Data1 is -2 and Data2 the current setting.
 * As with the other receivers, the intent is posted to CM_Service when off its handler thread and
 * passed straight to NetworkMonitor.accept when on it.
 */
package com.lanrerex.integration.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanrerex.integration.app.CM_Service;

final class BackgroundDataReceiver
  extends BroadcastReceiver
{
  final NetworkMonitor monitor;
  
  BackgroundDataReceiver(NetworkMonitor paramNetworkMonitor)
  {
    this.monitor = paramNetworkMonitor;
  }
  
  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    if ((CM_Service.getInstance() != null) && ("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED".equals(paramIntent.getAction())))
    {
      // The new value is read from ConnectivityManager rather than from the broadcast; when that
      // service is unavailable nothing is forwarded.
      ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
      if (localConnectivityManager != null)
      {
        Intent localIntent = new Intent();
        localIntent.setAction("com.lanrerex.app.vnotes.THIRD_PARTY_BLOCK");
        localIntent.putExtra("Data1", -2);
        localIntent.putExtra("Data2", localConnectivityManager.getBackgroundDataSetting());
        if (CM_Service.getInstance().getHandlerThreadId() != Thread.currentThread().getId())
        {
          CM_Service.getInstance();
          CM_Service.postEvent(localIntent);
        }
        else
        {
          this.monitor.accept(localIntent);
        }
      }
    }
  }
}
