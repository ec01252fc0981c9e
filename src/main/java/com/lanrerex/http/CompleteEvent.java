package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging the head request leaving (or, on cancel, staying in) the queue.
 */
public final class CompleteEvent extends EventTask {

  public boolean cancel;
  public String head;

  public CompleteEvent (boolean cancel, String head) {
    super ();

    type = 810697528;
    this.cancel = cancel;
    this.head = head;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST complete" + (cancel ? " cancel " : " ") + head);
  }
}
