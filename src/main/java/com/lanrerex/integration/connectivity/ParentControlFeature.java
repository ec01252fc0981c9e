/*
 * Tracks the state machine without acting on it: onReady stores the controller and onSuspend
 * clears it. It never takes or yields a slot itself, and reports the name ParentControl.
 */
package com.lanrerex.integration.connectivity;

import com.lanrerex.integration.ChannelState;
import com.lanrerex.blocking.BlockingStateMachine;

public final class ParentControlFeature
  extends ChannelState
{
  BlockingStateMachine controller = null;
  
  public ParentControlFeature()
  {
    super(9);
  }
  
  @Override
  public final String getName()
  {
    return "ParentControl";
  }
  
  @Override
  public final void onReady(BlockingStateMachine paramBlockingStateMachine)
  {
    this.controller = paramBlockingStateMachine;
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
