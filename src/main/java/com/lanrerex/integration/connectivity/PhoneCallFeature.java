/*
 * Takes a blocking slot while the call state is anything other than 0 and gives it back once the
 * state returns to 0. onReady sets the first block from TelephonyManager and changes nothing when
 * that service is unavailable. onSuspend drops the controller, after which setBlocked does
 * nothing.
 */
package com.lanrerex.integration.connectivity;

import android.telephony.TelephonyManager;

import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.blocking.BlockingStateMachine;

public final class PhoneCallFeature
  extends ChannelState
{
  BlockingStateMachine controller = null;
  
  public PhoneCallFeature()
  {
    super(4);
  }
  
  public final void setBlocked(boolean blocked)
  {
    if (this.controller != null)
    {
      // Unblocking goes through yieldSlotAndSuspend and blocking through acquireSlot, unlike the
      // reacquireSlot path of the other features; each acts only when the slot state really
      // changes.
      if ((!blocked) && (isActive()))
      {
        Logger.logInfo(23, "Off");
        this.controller.yieldSlotAndSuspend(this);
        return;
      }
      if ((blocked) && (!isActive()))
      {
        Logger.logInfo(23, "On");
        this.controller.acquireSlot(this);
        return;
      }
    }
  }
  
  @Override
  public final String getName()
  {
    return "PhoneCall";
  }
  
  @Override
  public final void onReady(BlockingStateMachine paramBlockingStateMachine)
  {
    this.controller = paramBlockingStateMachine;
    TelephonyManager localTelephonyManager = (TelephonyManager)CM_App.getInstance().getApplicationContext().getSystemService("phone");
    if (localTelephonyManager != null)
    {
      if (localTelephonyManager.getCallState() != 0)
      {
        setBlocked(true);
        return;
      }
      setBlocked(false);
    }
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
