package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging the call that attaches the UI to the VTT service.
 */
public final class VttStartRequest extends EventTask {

  public VttStartRequest () {
    super ();

    type = 810962005;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR >VttOpen()");
  }
}
