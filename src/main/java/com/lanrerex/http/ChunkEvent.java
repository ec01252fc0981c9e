package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a chunk written to the response file.
 */
public final class ChunkEvent extends EventTask {

  public int length;

  public ChunkEvent (int length) {
    super ();

    type = 810697524;
    this.length = length;
  }

  @Override
  public final void process () {

    Logger.logDebug (50, "CM+RST chunk saved " + length);
  }
}
