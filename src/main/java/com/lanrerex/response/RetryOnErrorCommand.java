/*
 * Sets the inherited code field to a fixed value and holds an error value that execute adds to its
 * debug line.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetryOnErrorCommand extends MetricRecord {
    public int lastError;

    public RetryOnErrorCommand() {
        code = 810961999;
        // Starts at 401; the field is public, so callers can change it before execute logs it.
        lastError = 401;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR retry if last err " + lastError);
    }
}
