package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a queued subscribe request.
 */
public final class SubscribeEvent extends EventTask {

  public SubscribeEvent () {
    super ();

    type = 810961991;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR subscribe");
  }
}
