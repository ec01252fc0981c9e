/*
 * Diagnostic record of a start step. It holds a single proc character and a text value, and
 * execute logs the character and then the text, or "null" when the text is absent.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class StartEvent extends MetricRecord {
    public char proc;
    public String data;

    public StartEvent(char proc, String data) {
        code = 810369845;
        this.proc = proc;
        this.data = data;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "CM+MMT start %c %s", proc, (data != null) ? data : "null");
    }
}
