package com.lanrerex.vtt;

import com.lanrerex.http.RetryTable;
import com.lanrerex.integration.logging.EventTask;

/**
 * The VTT client's log events for its state changes and retries.
 */
public final class DialogFactory extends RetryTable {

  @Override
  public final EventTask eventFor (int status) {

    return new RetryDelayEvent (status);
  }

  @Override
  public final EventTask transitionEvent (int from, int to) {

    return new TransitionEvent (from, to);
  }

  @Override
  public final EventTask retryEvent (int status, int attempts) {

    return new RetryEvent (status, attempts);
  }
}
