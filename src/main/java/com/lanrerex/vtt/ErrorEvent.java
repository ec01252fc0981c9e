package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a network change that may resend a pending retry.
 */
public final class ErrorEvent extends EventTask {

  public ErrorEvent () {
    super ();

    type = 810961999;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR retry if last err");
  }
}
