package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging the return of the call that detaches the UI.
 */
public final class VttStopDone extends EventTask {

  public VttStopDone () {
    super ();

    type = 810962008;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR <VttClose()");
  }
}
