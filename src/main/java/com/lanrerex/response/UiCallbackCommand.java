/*
 * Holds a ui code and two long values, and execute joins them into one debug line by string
 * concatenation. It passes 28 as the first logDebug argument, while the other commands shown pass
 * 49.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class UiCallbackCommand extends MetricRecord {
    public int uiCode;
    public long firstValue;
    public long secondValue;

    public UiCallbackCommand(int uiCode, long firstValue, long secondValue) {
        code = 810962009;
        this.uiCode = uiCode;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(28, "CM+VNS ui cb!( " + uiCode + ", " + firstValue + ", " + secondValue +
                " )");
    }
}
