package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging that a connection is being opened.
 */
public final class ConnectEvent extends EventTask {

  public ConnectEvent () {
    super ();

    type = 810697531;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST connect");
  }
}
