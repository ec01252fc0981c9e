package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a failed send and its retry count.
 */
public final class RetryEvent extends EventTask {

  public int status;
  public int attempts;

  public RetryEvent (int status, int attempts) {
    super ();

    type = 810962000;
    this.status = status;
    this.attempts = attempts;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR send fail " + status + " " + attempts);
  }
}
