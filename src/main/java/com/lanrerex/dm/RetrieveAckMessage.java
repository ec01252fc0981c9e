/*
 * Keeps a handle and an address and logs them at info level when execute() runs; a null address is
 * printed as null.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged when a retrieve is acknowledged.
 */
public final class RetrieveAckMessage extends MetricRecord {
  public int handle;

  public String address;

  public RetrieveAckMessage(int handle,
                            String address) {
    code = 809780023;
    this.handle = handle;
    this.address = address;
  }

  @Override
  public final void execute() {
    DebugLog.logInfo(26, "CM+DMM%d ack retrieve %s",
        handle, ((address != null) ? address : "null"));
  }

}
