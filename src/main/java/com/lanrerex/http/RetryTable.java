package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;

/**
 * Builds the log events a RestCallback posts on state changes and retries.
 */
public abstract class RetryTable {

  public abstract EventTask eventFor (int status);

  public abstract EventTask transitionEvent (int from, int to);

  public abstract EventTask retryEvent (int status, int attempts);
}
