package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging the end of a transaction with its code and the head request.
 */
public final class FinishEvent extends EventTask {

  public int code;
  public boolean cancel;
  public String head;

  public FinishEvent (int code, boolean cancel, String head) {
    super ();

    type = 810697525;
    this.code = code;
    this.cancel = cancel;
    this.head = head;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST finish " + code + (cancel ? " cancel " : " ") + head);
  }
}
