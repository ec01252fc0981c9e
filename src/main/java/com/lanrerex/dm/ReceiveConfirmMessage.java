/*
 * Captures a retrieve confirmation's handle, time stamp, two strings and an integer target, and
 * writes them in one debug line when execute() runs.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged for a retrieve confirmation.
 */
public final class ReceiveConfirmMessage extends MetricRecord {
  public int handle;

  public int timeStamp;

  public String forCreate;

  public int target;

  public String status;

  public ReceiveConfirmMessage(int handle,
                               int timeStamp,
                               String forCreate,
                               int target,
                               String status) {
    code = 809780292;
    this.handle = handle;
    this.timeStamp = timeStamp;
    this.forCreate = forCreate;
    this.target = target;
    this.status = status;
  }

  @Override
  public final void execute() {
    // Both strings become the text null when absent, so each of the five specifiers receives a
    // value.
    DebugLog.logDebug(26, "CM+DMM%d r-cnf( %d, %s ) %d %s",
        handle, timeStamp, (forCreate != null) ? forCreate : "null", target,
        (status != null) ? status : "null");
  }
}
