package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging the method ('g' or 'p') and full URL sent.
 */
public final class SendEvent extends EventTask {

  public char method;
  public String url;

  public SendEvent (char method, String url) {
    super ();

    type = 810697530;
    this.method = method;
    this.url = url;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST send " + method + " " + url);
  }
}
