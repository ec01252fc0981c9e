/*
 * Keeps a handle, an integer time stamp and a text value, and writes the three in one debug line
 * when execute() runs.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged for a notification indication.
 */

public final class NotifyMessage extends MetricRecord {
  public int handle;

  public int timeStamp;

  public String recvRes;

  public NotifyMessage(int handle,
                       int timeStamp,
                       String recvRes) {
    // The inherited code is set before the arguments are copied.
    code = 809780289;
    this.handle = handle;
    this.timeStamp = timeStamp;
    this.recvRes = recvRes;
  }

  @Override
  public final void execute() {
    DebugLog.logDebug(26, "CM+DMM%d n-ind( %d, %s )",
        handle, timeStamp, recvRes);
  }

}
