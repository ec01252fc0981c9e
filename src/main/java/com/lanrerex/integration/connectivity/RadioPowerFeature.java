/*
 * Holds a blocking slot while the radio reports power-off, and while blocked subscribes the
 * controller to NetworkMonitor's phone events (bit 4) so it gets service-state and call-state
 * intents. onReady reads the current service state and sets the block. onSuspend drops the
 * controller, after which setBlocked does nothing.
 */
package com.lanrerex.integration.connectivity;

import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.blocking.BlockingStateMachine;

public final class RadioPowerFeature
  extends ChannelState
{
  BlockingStateMachine controller = null;
  
  public RadioPowerFeature()
  {
    super(1);
  }
  
  private void setBlocked(boolean blocked)
  {
    // Acts only on a real change: unblocking when holding the slot, blocking when not.
    if (this.controller != null)
    {
      if ((!blocked) && (isActive()))
      {
        // The subscription ends before the slot is yielded; because register keeps one copy per
        // handler and unregister ignores absent ones, repeated transitions never stack
        // subscriptions.
        NetworkMonitor.getInstance().unregister(4, this.controller);
        Logger.logInfo(23, "Ready");
        this.controller.yieldSlot(this);
      }
      else if ((blocked) && (!isActive()))
      {
        NetworkMonitor.getInstance().register(4, this.controller);
        Logger.logInfo(23, "Not Ready");
        this.controller.reacquireSlot(this);
      }
    }
  }
  
  @Override
  public final String getName()
  {
    return "RadioPower";
  }
  
  @Override
  public final void onReady(BlockingStateMachine paramBlockingStateMachine)
  {
    this.controller = paramBlockingStateMachine;
    TelephonyManager localTelephonyManager = (TelephonyManager)CM_App.getInstance().getApplicationContext().getSystemService("phone");
    // The device's service state (API 26+); without one the radio counts as on. 3 is
    // ServiceState.STATE_POWER_OFF.
    ServiceState localServiceState = ((localTelephonyManager != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) ? localTelephonyManager.getServiceState() : null;
    if ((localServiceState != null) && (localServiceState.getState() == 3))
    {
      setBlocked(true);
      return;
    }
    setBlocked(false);
  }
  
  @Override
  public final void onResume()
  {
    BlockingStateMachine localBlockingStateMachine = this.controller;
  }
  
  @Override
  public final void onSuspend()
  {
    this.controller = null;
  }
}
