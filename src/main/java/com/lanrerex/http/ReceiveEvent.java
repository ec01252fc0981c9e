package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a received chunk against the total length.
 */
public final class ReceiveEvent extends EventTask {

  public int length;
  public int total;

  public ReceiveEvent (int length, int total) {
    super ();

    type = 810697522;
    this.length = length;
    this.total = total;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST recv " + length + " of " + total);
  }
}
