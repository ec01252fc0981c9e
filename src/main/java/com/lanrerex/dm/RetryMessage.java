package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged for a retry depending on the last error.
 */
public final class RetryMessage
    extends MetricRecord {
  public int handle;

  public RetryMessage(int handle) {
    code = 809780295;
    this.handle = handle;
    // lastError always starts at 401 and is not a constructor argument.
    lastError = 401;
  }

  @Override
  public final void execute() {
    DebugLog.logDebug(26, "CM+DMM%d retry if last err %d",
        handle, lastError);
  }

  public int lastError;
}
