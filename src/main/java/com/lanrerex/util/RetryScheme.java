package com.lanrerex.util;

/**
 * The retry schedule for one status (kept in delay), walked through a RetrySchemeRow. eventId
 * counts the attempts reported so far.
 */
public class RetryScheme {

  public int delay;
  public int eventId;
  private final RetrySchemeRow row;
  private final boolean permanent;
  private int status;

  public RetryScheme (int delay, RetrySchemeRow row, boolean permanent) {

    this.delay = delay;
    this.row = row;
    this.permanent = permanent;
    eventId = 0;
    status = 0;
  }

  // The delay of the range that holds attempt eventId, or -1 past the end of the table.
  private int currentDelay () {

    int upper = 0;
    for (int i = 0; row != null && i < row.count; ++i) {

      int length = row.pairs[i * 2];
      upper += length;
      if (length < 0 || eventId < upper) {

        return row.pairs[i * 2 + 1];
      }
    }
    return -1;
  }

  public int getDelay () {

    return delay;
  }

  public final int getStatus () {

    return status;
  }

  public final void update (int delay) {

    this.delay = delay;
  }

  public final boolean canRetry () {

    return !permanent && currentDelay () >= 0;
  }

  /**
   * Reports the wait before the next attempt to the owner; a negative wait means the table is
   * used up, and the scheme is then marked finished (-1) so a fresh one is looked up next time.
   */
  public final void start (RetryBase owner) {

    int wait = currentDelay ();
    ++eventId;
    if (wait < 0) {

      status = -1;
    }
    owner.onStatus (wait);
  }
}
