package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a queued preferences request.
 */
public final class PreferencesEvent extends EventTask {

  public PreferencesEvent () {
    super ();

    type = 810962004;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR getpreferences");
  }
}
