package com.lanrerex.util;

/**
 * Keeps the retry scheme of one client: setStatus records a failed status and schedules the
 * retry, and onStatus receives the wait before the next attempt.
 */
public abstract class RetryBase {

  protected RetryScheme scheme = null;
  protected RetrySchemeTableBase schemeTable = null;
  protected int retryCount = 0;

  public abstract void onStatus (int delay);

  public abstract void scheduleRetry (int status);

  public final void setStatus (int status) {

    scheduleRetry (status);
  }

  // The status of the running scheme, 0 when there is none.
  public final int getStatus () {

    return scheme == null ? 0 : scheme.delay;
  }

  public final boolean retryNext () {

    return scheme != null && scheme.canRetry ();
  }

  // After a success: the next failure starts a fresh scheme.
  public final void reset () {

    scheme = null;
    retryCount = 0;
  }

  // A request in flight when the network changed: its failure starts a fresh scheme.
  public final void cancel () {

    scheme = null;
  }
}
