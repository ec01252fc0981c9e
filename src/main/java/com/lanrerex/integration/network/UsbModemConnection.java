/*
 * Power state machine named UsbModem that passes 5 to its superclass and rejects every command. It
 * holds a StateMachine listener only from attach until onActivate, which clears it, and its
 * onRelease does nothing.
 */
package com.lanrerex.integration.network;

import com.lanrerex.integration.CommandListener;
import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.netmgr.StateMachine;

/**
 * Power state machine for a USB modem data interface; it handles no commands.
 */
public final class UsbModemConnection extends PowerStateMachine 
{  
  StateMachine listener = null;
  
  public UsbModemConnection ()
  {
    super (5);
  }
  
  @Override
  public final String getName ()
  {
    return "UsbModem";
  }
  
  @Override
  public final void attach (StateMachine listener)
  {
    this.listener = listener;
  }
  
  @Override
  public final boolean handle (CommandListener cmd)
  {
    return false;
  }

  @Override
  public final void onActivate ( )
  {
    this.listener = null;
  }
  
  @Override
  public final void onRelease () 
  {
    
  }
}
