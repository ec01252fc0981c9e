/*
 * Holds the retry count, operation and error code given to the constructor; execute writes all
 * three to one debug line.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetryOperationCommand extends MetricRecord {
    public int operation;
    public int retryCount;
    public int errorCode;

    /**
     * Parameters come in the same order as the placeholders in the log message (retryCount,
     * operation, errorCode), not in field declaration order.
     */
    public RetryOperationCommand(int retryCount, int operation, int errorCode) {
        code = 810962003;
        this.operation = operation;
        this.retryCount = retryCount;
        this.errorCode = errorCode;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR Retry %d, op %d err %d", retryCount, operation, errorCode);
    }
}
