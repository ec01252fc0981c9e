package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a queued unsubscribe request.
 */
public final class UnsubscribeEvent extends EventTask {

  public UnsubscribeEvent () {
    super ();

    type = 810961995;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR Del subscription");
  }
}
