package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging the return of the call that attaches the UI.
 */
public final class VttStartDone extends EventTask {

  public VttStartDone () {
    super ();

    type = 810962006;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR <VttOpen()");
  }
}
