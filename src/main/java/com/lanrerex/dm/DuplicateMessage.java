/*
 * Holds a handle, a time stamp and a text value, and on execute() writes them as an error entry
 * rather than a debug one.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged for a duplicate notification indication.
 */

public final class DuplicateMessage extends MetricRecord {
  public int handle;

  public int timeStamp;

  public String recvRes;

  public DuplicateMessage(int handle,
                          int timeStamp,
                          String recvRes) {
    code = 809780290;
    this.handle = handle;
    this.timeStamp = timeStamp;
    this.recvRes = recvRes;
  }

  @Override
  public final void execute() {
    // The integers are boxed into an explicit Object array, and a null text prints as NULL in
    // capitals.
    DebugLog.logError(
        26, "CM+DMM%d dup %d n-ind %s", new Object[]{Integer.valueOf(
          handle), Integer.valueOf(timeStamp), (recvRes != null ? recvRes : "NULL")});
  }

}
