package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging that the HTTP request was released.
 */
public final class ReleaseEvent extends EventTask {

  public ReleaseEvent () {
    super ();

    type = 810697532;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST release");
  }
}
