package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging that the VTT client was enabled.
 */
public final class EnableEvent extends EventTask {

  public EnableEvent () {
    super ();

    type = 810961989;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR start service");
  }
}
