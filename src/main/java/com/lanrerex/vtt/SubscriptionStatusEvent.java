package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a queued subscription status request.
 */
public final class SubscriptionStatusEvent extends EventTask {

  public SubscriptionStatusEvent () {
    super ();

    type = 810961992;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR getsubstatus");
  }
}
