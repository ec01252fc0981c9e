package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a client state change.
 */
public final class TransitionEvent extends EventTask {

  public int from;
  public int to;

  public TransitionEvent (int from, int to) {
    super ();

    type = 810962001;
    this.from = from;
    this.to = to;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR send q " + from + " -> " + to);
  }
}
