package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a queued GET request.
 */
public final class GetEvent extends EventTask {

  public String url;

  public GetEvent (String url) {
    super ();

    type = 810697520;
    this.url = url;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST get " + url);
  }
}
