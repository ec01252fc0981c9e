/*
 * Records a retrieve's handle with a from value and a to value, and logs them as an arrow from one
 * to the other when execute() runs.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged when a retrieve moves between queue states.
 */
public final class RetrieveQueueMessage extends MetricRecord {
  public int handle;

  public int from;

  public int to;

  public RetrieveQueueMessage(int handle,
                              int from,
                              int to) {
    code = 809780018;
    this.handle = handle;
    this.from = from;
    this.to = to;
  }

  @Override
  public final void execute() {
    DebugLog.logDebug(
        26, "CM+DMM%d retrieve q %d -> %d", handle, from, to);
  }
}
