/*
 * Diagnostic record marking the end of a numbered confseg. Execute logs the number after a
 * "<confseg" marker, which mirrors the start record's ">confseg".
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ConfsegEndEvent extends MetricRecord {
    public int num;

    public ConfsegEndEvent(int num) {
        code = 810369354;
        this.num = num;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "CM+MMS <confseg " + num);
    }
}
