/*
 * Holds a handle and a content type string and writes them in one debug line when execute() runs.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged when a retrieve starts.
 */

public final class RetrieveMessage extends MetricRecord {
  public int handle;

  public String primaryContentType;

  public RetrieveMessage(int handle,
                         String primaryContentType) {
    code = 809780024;
    this.handle = handle;
    this.primaryContentType = primaryContentType;
  }

  @Override
  public final void execute() {
    // A null content type is logged as the text null.
    DebugLog.logDebug(
        26, "CM+DMM%d retrieve %s", handle,
                          (primaryContentType != null) ? primaryContentType : "null");
  }
}
