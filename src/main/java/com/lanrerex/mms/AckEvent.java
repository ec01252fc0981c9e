/*
 * Diagnostic record of an acknowledgement. The constructor stores its id, and execute writes that
 * id into one debug log line.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class AckEvent extends MetricRecord {
    public int id;

    public AckEvent(int id) {
        code = 810369352;
        this.id = id;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "CM+MMS got ack " + id);
    }
}
