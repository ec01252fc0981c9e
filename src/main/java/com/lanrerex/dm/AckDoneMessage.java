/*
 * Holds a handle and a result taken at construction and writes them as one debug line when
 * execute() runs; nothing is logged before that.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged when an acknowledgement is done.
 */
public final class AckDoneMessage extends MetricRecord {
  public int handle;

  public int result;

  public AckDoneMessage(int handle,
                        int result) {
    // Each record class in this package puts a different constant in the inherited code field.
    code = 809780293;
    this.handle = handle;
    this.result = result;
  }

  @Override
  public final void execute() {
    DebugLog.logDebug(
        26, "CM+DMM%d ack-done( %hd )", handle, result);
  }
}
