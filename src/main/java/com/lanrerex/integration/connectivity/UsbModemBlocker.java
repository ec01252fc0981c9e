/*
 * Channel state built with super(5) that keeps the machine passed to onReady until onSuspend and
 * returns false from accepts for every listener; onResume changes nothing.
 */
package com.lanrerex.integration.connectivity;

import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.blocking.BlockingStateMachine;

public final class UsbModemBlocker
  extends ChannelState
{
  BlockingStateMachine manager = null;

  public UsbModemBlocker() {
    super(5);
  }

  @Override
  public final String getName() {
    return "UsbModem";
  }

  @Override
  public final void onReady(BlockingStateMachine m) {
    manager = m;
  }

  @Override
  public final boolean accepts(ServiceListener l)
  {
    return false;
  }

  @Override
  public final void onSuspend()
  {
    manager = null;
  }

  @Override
  public final void onResume()
  {
    if (manager != null);
  }
}
