/*
 * Converts TelephonyManager callbacks into app intents for NetworkMonitor, which registers this
 * listener only while it has phone-category handlers. Call-state changes become PHONE_CALL_STATE
 * with Data1 0, service-state changes SERVICE_STATE with Data1 -2, and Data2 carries the raw state
 * integer. Off the CM_Service handler thread the intent is posted to CM_Service, otherwise
 * NetworkMonitor.accept runs at once.
 */
package com.lanrerex.integration.connectivity;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.lanrerex.integration.app.CM_Service;

final class PhoneStateHandler
  extends PhoneStateListener
{
  final NetworkMonitor monitor;
  
  PhoneStateHandler(NetworkMonitor paramNetworkMonitor)
  {
    this.monitor = paramNetworkMonitor;
  }
  
  @Override
  public final void onCallStateChanged(int paramInt, String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.lanrerex.app.vnotes.PHONE_CALL_STATE");
    localIntent.putExtra("Data1", 0);
    localIntent.putExtra("Data2", paramInt);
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
  
  @Override
  public final void onServiceStateChanged(ServiceState paramServiceState)
  {
    // Only the numeric state goes out; the rest of the ServiceState is dropped.
    int i = paramServiceState.getState();
    Intent localIntent = new Intent();
    localIntent.setAction("com.lanrerex.app.vnotes.SERVICE_STATE");
    localIntent.putExtra("Data1", -2);
    localIntent.putExtra("Data2", i);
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
