/*
 * Records a failed send's handle, time stamp, send result and progress, and writes them in one
 * debug line on execute().
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged when a send fails.
 */
public final class SendFailMessage extends MetricRecord {
  public int handle;

  public int timeStamp;

  public int sendRes;

  public int progress;

  public SendFailMessage(int handle,
                         int timeStamp,
                         int sendRes,
                         int progress) {
    code = 809780301;
    this.handle = handle;
    this.timeStamp = timeStamp;
    this.sendRes = sendRes;
    this.progress = progress;
  }

  @Override
  public final void execute() {
    // progress uses the %x specifier while the other three values use %d.
    DebugLog.logDebug(26, "CM+DMM%d send fail %d %d %x",
        handle, timeStamp, sendRes, progress);
  }
}
