/*
 * Records a push confirmation's handle, time stamp, cancel flag and two integers, and logs them in
 * one debug line on execute().
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged for a push confirmation.
 */
public final class PushConfirmMessage extends MetricRecord {
  public int handle;

  public int timeStamp;

  public boolean canCancel;

  public int force;

  public int path;

  public PushConfirmMessage(int handle,
                            int timeStamp,
                            boolean canCancel,
                            int force,
                            int path) {
    code = 809780025;
    this.handle = handle;
    this.timeStamp = timeStamp;
    this.canCancel = canCancel;
    this.force = force;
    this.path = path;
  }

  @Override
  public final void execute() {
    // canCancel is matched to the %b specifier, so it is printed as a boolean, not a number.
    DebugLog.logDebug(
        26, "CM+DMM%d p-cnf( %d, %b ) %d x", handle, timeStamp,
                          canCancel, force, path);
  }
}
