package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a queued greeting post.
 */
public final class GreetingEvent extends EventTask {

  public GreetingEvent () {
    super ();

    type = 810961996;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR post greeting");
  }
}
