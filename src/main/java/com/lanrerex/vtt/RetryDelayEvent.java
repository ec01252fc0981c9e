package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging the delay before a resend.
 */
public final class RetryDelayEvent extends EventTask {

  public int seconds;

  public RetryDelayEvent (int seconds) {
    super ();

    type = 810962002;
    this.seconds = seconds;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR send in " + seconds + " sec");
  }
}
