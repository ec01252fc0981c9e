/*
 * Diagnostic record marking the start of a confseg. It holds the segment number and a total, and
 * execute logs both after a ">confseg" marker that pairs with the end record's "<confseg".
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ConfsegStartEvent extends MetricRecord {
    public int num;
    public int total;

    public ConfsegStartEvent(int num, int total) {
        code = 810369353;
        this.num = num;
        this.total = total;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33,
            "CM+MMS >confseg " + num + " " + total);
    }
}
