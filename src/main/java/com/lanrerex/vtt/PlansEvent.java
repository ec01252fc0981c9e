package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a queued plans request.
 */
public final class PlansEvent extends EventTask {

  public PlansEvent () {
    super ();

    type = 810961994;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR getplansinfo");
  }
}
