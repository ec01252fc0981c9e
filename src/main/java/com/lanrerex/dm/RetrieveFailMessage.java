/*
 * Records a failed retrieve: handle, time stamp, send result, progress and a text result, all
 * logged together in one debug line on execute().
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged when a retrieve fails.
 */
public final class RetrieveFailMessage extends MetricRecord {
  public int handle;

  public int timeStamp;

  public int sendRes;

  public int progress;
  public String recvRes;

  public RetrieveFailMessage(int handle,
                             int timeStamp,
                             int sendRes,
                             int progress,
                             String recvRes) {
    code = 809780299;
    this.handle = handle;
    this.timeStamp = timeStamp;
    this.sendRes = sendRes;
    this.progress = progress;
    this.recvRes = recvRes;
  }

  @Override
  public final void execute() {
    // The two numbers after the handle appear in parentheses, and a missing text result prints as
    // null.
    DebugLog.logDebug(26, "CM+DMM%d retrieve fail (%d, %d) %d %s",
        handle, timeStamp, sendRes, progress,
        (recvRes != null) ? recvRes : "null");
  }
}
