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

/**
 * Blocks until the configured values pass the provisioning check. The check runs again whenever
 * event 60 arrives.
 */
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
   * True takes the slot when it is not held; this is logged as an error. False yields the slot
   * when it is held. Nothing happens before onReady.
   */
  private void assertTrue(boolean paramBoolean)
  {
    if (this.controller != null)
    {
      if ((!paramBoolean) && (isActive()))
      {
        Logger.logDebug(23, "Provisioned");
        this.controller.yieldSlot(this);
      }
      else if ((paramBoolean) && (!isActive()))
      {
        Logger.logError(23, "Not Provisioned", new Object[0]);
        this.controller.reacquireSlot(this);
      }
    }
  }
  
  private void checkProvision()
  {
    ConfigStore localConfigStore = ConfigStore.getInstance();
    String str1 = localConfigStore.getString(0, 0, "");
    String str2 = localConfigStore.getString(1, 0, "");
    String str3 = localConfigStore.getString(3, 0, "");
    if (str1 != null) {
      Logger.logDebug(23, "Mdn: " + str1);
    } else {
      Logger.logWarning(23, "Mdn: null");
    }
    if (str2 != null)
    {
      // When the third value is not blank it is appended after "@". For example, "a" and "b" give
      // "a@b".
      if ((str3 != null) && (!StringUtil.isBlank(str3))) {
        str2 = str2 + "@" + str3;
      }
      Logger.logDebug(23, "Nai: " + str2);
    }
    else
    {
      Logger.logWarning(23, "Nai: null");
    }
    // Provisioned only when the first value passes phone validation and the combined second value
    // is non-empty. Any other result blocks.
    if ((InputValidator.isValidPhone(str1)) && (ConfigStore.isNonEmpty(str2)))
    {
      assertTrue(false);
      return;
    }
    assertTrue(true);
  }
  
  @Override
  public final String getName()
  {
    return "Provision";
  }
  
  @Override
  public final void handleEvent(int paramInt1, Object paramObject, int paramInt2, int paramInt3)
  {
    switch (paramInt1)
    {
    case 60: 
      Logger.logDebug(23, "EventData1 " + paramInt2 + " EventData2 " + paramInt3);
      checkProvision();
      break;
    default: 
      break;
    }
  }
  
  @Override
  public final void onReady(BlockingStateMachine paramBlockingStateMachine)
  {
    this.controller = paramBlockingStateMachine;
    this.provisionManager = EventManager.getInstance();
    this.provisionManager.addHandler(EventManager.groupNone(), this);
    checkProvision();
  }
  
  /**
   * This feature never accepts a channel request itself.
   */
  @Override
  public final boolean accepts(ServiceListener paramServiceListener)
  {
    return false;
  }
  
  @Override
  public final void onResume()
  {
    BlockingStateMachine localBlockingStateMachine = this.controller;
  }
  
  @Override
  public final void onSuspend()
  {
    // With the controller cleared, a later event 60 still runs checkProvision but changes no slot.
    this.controller = null;
    EventManager localEventManager = this.provisionManager;
    EventManager.removeTimers(EventManager.groupNone(), this);
  }
}
