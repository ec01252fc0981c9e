/*
 * Diagnostic record of a text value. It keeps the string as given, and execute logs it between "["
 * and "]", printing "null" when it is absent.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class Utf8TextEvent extends MetricRecord {
    public String utf8Data;

    public Utf8TextEvent(String utf8Data) {
        code = 810369357;
        this.utf8Data = utf8Data;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "text in utf-8[ %s ]",
            (utf8Data != null) ? utf8Data : "null");
    }
}
