/*
 * Holds a blocking slot in the state machine while no usable data connection exists, and judges
 * network requests through accepts. onReady stores the controller and sets the block from the
 * active network. accepts rechecks the network for each request: a suspended network blocks and
 * refuses, a connected one releases the slot and starts the listener, and otherwise the request is
 * let through unless an earlier one already set connected. onSuspend freezes setBlocked until the
 * next onReady.
 */
package com.lanrerex.integration.connectivity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.blocking.BlockingStateMachine;

public final class NoSignalFeature
  extends ChannelState
{
  BlockingStateMachine controller = null;
  ServiceListener callback = null;
  /**
   * Set when a request is granted without a connection while the machine's state is this feature's
   * resource; cleared by setBlocked(false). While set, the next unconnected request is refused.
   */
  boolean connected = false;
  /**
   * Set by onSuspend and cleared by onReady; while set, setBlocked changes nothing.
   */
  boolean suspended = false;
  
  public NoSignalFeature()
  {
    super(11);
  }
  
  public final void setBlocked(boolean blocked)
  {
    if (this.controller != null && !this.suspended)
    {
      // Unblocking clears connected, yields the slot only if held and always calls
      // activateObservers; blocking reacquires only when not held, so repeating the same value
      // leaves the slot alone.
      if (!blocked)
      {
        this.connected = false;
        if (isActive())
        {
          Logger.logInfo(23, "Available");
          this.controller.yieldSlot(this);
        }
        this.controller.activateObservers();
      }
      else if (!isActive())
      {
        Logger.logInfo(23, "No Signal");
        this.controller.reacquireSlot(this);
      }
    }
  }
  
  @Override
  public final boolean accepts(ServiceListener paramServiceListener)
  {
    boolean bool = false;
    Logger.assertTrue(paramServiceListener != null);
    this.callback = paramServiceListener;
    ConnectivityManager localConnectivityManager = (ConnectivityManager)CM_App.getInstance().getApplicationContext().getSystemService("connectivity");
    NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
    // With no active network the state stays UNKNOWN, which takes the last branch; onReady instead
    // treats a missing network as DISCONNECTED and blocks.
    NetworkInfo.State localState = NetworkInfo.State.UNKNOWN;
    if (localNetworkInfo != null) {
      localState = localNetworkInfo.getState();
    }
    if (NetworkInfo.State.SUSPENDED.equals(localState))
    {
      setBlocked(true);
    }
    else
    {
      if (NetworkInfo.State.CONNECTED.equals(localState))
      {
        if (isActive()) {
          setBlocked(false);
        }
        this.callback.onStarted(this.controller.computeState());
      }
      else
      {
        if (this.connected)
        {
          Logger.logInfo(23, "block request");
          setBlocked(true);
          return bool;
        }
        Logger.logInfo(23, "grant it to request for network");
        // When the current state is this feature's resource, the grant marks connected and starts
        // the listener on the next state; otherwise it starts on the current one.
        if (this.controller.computeState() == getResourceId())
        {
          this.connected = true;
          this.callback.onStarted(this.controller.computeNextState());
        }
        else
        {
          this.callback.onStarted(this.controller.computeState());
        }
      }
      bool = true;
    }
    return bool;
  }
  
  @Override
  public final String getName()
  {
    return "NoSignal";
  }
  
  @Override
  public final void onReady(BlockingStateMachine paramBlockingStateMachine)
  {
    this.controller = paramBlockingStateMachine;
    this.suspended = false;
    ConnectivityManager localConnectivityManager = (ConnectivityManager)CM_App.getInstance().getApplicationContext().getSystemService("connectivity");
    NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
    NetworkInfo.State localState1 = NetworkInfo.State.DISCONNECTED;
    NetworkInfo.State localState2 = localState1;
    if (localNetworkInfo != null) {
      localState2 = localNetworkInfo.getState();
    }
    setBlocked(!NetworkInfo.State.CONNECTED.equals(localState2));
  }
  
  @Override
  public final void onResume()
  {
    BlockingStateMachine localBlockingStateMachine = this.controller;
  }
  
  @Override
  public final void onSuspend()
  {
    this.suspended = true;
  }
}
