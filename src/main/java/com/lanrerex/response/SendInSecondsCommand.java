/*
 * Holds a seconds count from the constructor, and execute writes it into a debug line through a %d
 * placeholder.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendInSecondsCommand extends MetricRecord {
    public int seconds;

    public SendInSecondsCommand(int seconds) {
        code = 810962002;
        this.seconds = seconds;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR send in %d sec", seconds);
    }
}
