/*
 * Captures a handle, a time stamp, a result and an optional status string, and logs all four as
 * one debug line when execute() runs.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged when an acknowledgement fails.
 */
public final class AckFailMessage extends MetricRecord {
  public int handle;

  public int timeStamp;

  public int result;
  public String status;

  public AckFailMessage(int handle,
                        int timeStamp,
                        int result,
                        String status) {
    code = 809780297;
    this.handle = handle;
    this.timeStamp = timeStamp;
    this.result = result;
    this.status = status;
  }

  @Override
  public final void execute() {
    // A null status is printed as the text null rather than passed to the formatter as is.
    DebugLog.logDebug(26, "CM+DMM%d Ack fail %d %d %s",
        handle, timeStamp, result,
        (status != null) ? status : "null");
  }
}
