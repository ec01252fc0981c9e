/*
 * Turns the system airplane-mode broadcast into the app's AIRPLANE_MODE intent, with Data1 -2 and
 * the broadcast's "state" boolean as Data2, for NetworkMonitor's airplane handlers. NetworkMonitor
 * registers this receiver only while that category has handlers. Off the CM_Service handler thread
 * the intent is posted to CM_Service; on that thread NetworkMonitor.accept runs at once.
 */
package com.lanrerex.integration.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrerex.integration.app.CM_Service;

final class AirplaneReceiver
  extends BroadcastReceiver
{
  final NetworkMonitor monitor;
  
  AirplaneReceiver(NetworkMonitor paramNetworkMonitor)
  {
    this.monitor = paramNetworkMonitor;
  }
  
  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    if ((CM_Service.getInstance() != null) && ("android.intent.action.AIRPLANE_MODE".equals(paramIntent.getAction())))
    {
      Bundle localBundle = paramIntent.getExtras();
      // A broadcast without extras is dropped, so no intent is ever forwarded without a state
      // value.
      if (localBundle != null)
      {
        Intent localIntent = new Intent();
        localIntent.setAction("com.lanrerex.app.vnotes.AIRPLANE_MODE");
        localIntent.putExtra("Data1", -2);
        localIntent.putExtra("Data2", localBundle.getBoolean("state"));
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
