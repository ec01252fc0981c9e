/*
 * Blocks the state machine until ConfigStore holds a valid phone number in entry 0 and a non-empty
 * NAI in entry 1, optionally joined with the realm in entry 3. The check runs once in onReady and
 * again on each event 60 delivered through EventManager. accepts always returns false, so this
 * feature never takes a service request.
 */
package com.lanrerex.integration.connectivity;

import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.blocking.BlockingStateMachine;
import com.lanrerex.util.InputValidator;
import com.lanrerex.util.StringUtil;

public final class ProvisionFeature
  extends ChannelState
  implements EventHandler
{
  BlockingStateMachine controller = null;
  protected EventManager provisionManager = null;
  boolean active = false;
  
  public ProvisionFeature()
  {
    super(8);
  }
  
  /**
   * Acts only on a real change: yielding when provisioned and holding the slot, reacquiring when
   * not provisioned and not holding it.
   */
  private void setBlocked(boolean blocked)
  {
    if (this.controller != null)
    {
      if ((!blocked) && (isActive()))
      {
        Logger.logDebug(23, "Provisioned");
        this.controller.yieldSlot(this);
      }
      else if ((blocked) && (!isActive()))
      {
        Logger.logError(23, "Not Provisioned", new Object[0]);
        this.controller.reacquireSlot(this);
      }
    }
  }
  
  private void checkProvision()
  {
    ConfigStore config = ConfigStore.getInstance();
    String mdn = config.getString(0, 0, "");
    String nai = config.getString(1, 0, "");
    String realm = config.getString(3, 0, "");
    if (mdn != null) {
      Logger.logDebug(23, "Mdn: " + mdn);
    } else {
      Logger.logWarning(23, "Mdn: null");
    }
    if (nai != null)
    {
      if ((realm != null) && (!StringUtil.isBlank(realm))) {
        // A non-blank realm is appended after '@', e.g. NAI "a" with realm "b" becomes "a@b"; the
        // emptiness check below tests this combined value.
        nai = nai + "@" + realm;
      }
      Logger.logDebug(23, "Nai: " + nai);
    }
    else
    {
      Logger.logWarning(23, "Nai: null");
    }
    // Both conditions must hold to release the slot; any other outcome blocks.
    if ((InputValidator.isValidPhone(mdn)) && (ConfigStore.isNonEmpty(nai)))
    {
      setBlocked(false);
      return;
    }
    setBlocked(true);
  }
  
  @Override
  public final String getName()
  {
    return "Provision";
  }
  
  @Override
  public final void handleEvent(int eventId, Object target, int arg1, int arg2)
  {
    switch (eventId)
    {
    case 60: 
      Logger.logDebug(23, "EventData1 " + arg1 + " EventData2 " + arg2);
      checkProvision();
      break;
    default: 
      break;
    }
  }
  
  @Override
  public final void onReady(BlockingStateMachine controller)
  {
    this.controller = controller;
    this.provisionManager = EventManager.getInstance();
    // Registering before the first check means each later event 60 re-runs it.
    this.provisionManager.addHandler(EventManager.groupNone(), this);
    checkProvision();
  }
  
  @Override
  public final boolean accepts(ServiceListener listener)
  {
    return false;
  }
  
  @Override
  public final void onResume()
  {
  }
  
  @Override
  public final void onSuspend()
  {
    // With controller null, a later checkProvision still logs but setBlocked no longer changes the
    // slot.
    this.controller = null;
    EventManager.removeTimers(EventManager.groupNone(), this);
  }
}
