/*
 * Stores a handle, four integers describing a notification indication, a secondary content type
 * and a status. On execute() it logs all seven at info level, printing either string as null when
 * it is absent.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Diagnostic record logged for a received notification indication.
 */
public final class NotifyIndMessage extends MetricRecord {
  public int handle;

  public int version;
  public int primaryContentType;
  public int length;

  public int sequence;

  public String secondaryContentType;

  public NotifyIndMessage(int handle,
                          int version,
                          int primaryContentType,
                          int length,
                          int sequence,
                          String secondaryContentType,
                          String status) {
    code = 809780291;
    this.handle = handle;
    this.version = version;
    this.primaryContentType = primaryContentType;
    this.length = length;
    this.sequence = sequence;
    this.secondaryContentType = secondaryContentType;
    // status is declared after execute(), but as a field it is set here like the others.
    this.status = status;
  }

  @Override
  public final void execute() {
    // primaryContentType and sequence use %x while version and length use %d, so a change to the
    // argument order must keep the specifiers aligned.
    DebugLog.logInfo(26, "CM+DMM%d n-ind %d %x %d %x %s %s", handle, version,
        primaryContentType, length, sequence,
        (secondaryContentType != null) ? secondaryContentType : "null",
        (status != null) ? status : "null");
  }

  public String status;
}
