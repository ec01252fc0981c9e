/*
 * Holds two failure integers from the constructor and, on execute, passes them in order to a debug
 * message with two %d placeholders.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendFailCommand extends MetricRecord {
    public int failCode;
    public int failDetail;

    public SendFailCommand(int failCode, int failDetail) {
        code = 810962000;
        this.failCode = failCode;
        this.failDetail = failDetail;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR send fail %d %d", failCode, failDetail);
    }
}
