/*
 * Diagnostic record for a post that continues. It keeps one expect value, and execute appends that
 * value to a fixed "continue post" debug message.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ContinuePostEvent extends MetricRecord {
    public int expect;

    public ContinuePostEvent(int expect) {
        code = 810369844;
        this.expect = expect;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "CM+MMT continue post " + expect);
    }
}
