package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging the call that detaches the UI from the VTT service.
 */
public final class VttStopRequest extends EventTask {

  public VttStopRequest () {
    super ();

    type = 810962007;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR >VttClose()");
  }
}
