package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging the start of a GET transaction.
 */
public final class StartEvent extends EventTask {

  public int requestId;
  public String url;

  public StartEvent (int requestId, String url) {
    super ();

    type = 810697529;
    this.requestId = requestId;
    this.url = url;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST " + requestId + " start " + url);
  }
}
