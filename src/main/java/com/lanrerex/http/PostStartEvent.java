package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a queued POST request and its body length.
 */
public final class PostStartEvent extends EventTask {

  public String url;
  public int length;

  public PostStartEvent (String url, int length) {
    super ();

    type = 810697521;
    this.url = url;
    this.length = length;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST post " + url + " len " + length);
  }
}
