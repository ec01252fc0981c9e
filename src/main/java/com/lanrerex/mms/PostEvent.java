/*
 * Diagnostic record of a post outcome. It holds expect, status and len, and execute logs expect
 * before the word "post" and then status and len; for example, expect 2, status 200 and len 512
 * give "CM+MMT 2 post 200 512".
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class PostEvent extends MetricRecord {
    public int expect;
    public int status;
    public int len;

    public PostEvent(int expect, int status, int len) {
        code = 810369843;
        this.expect = expect;
        this.status = status;
        this.len = len;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "CM+MMT " + expect + " post " + status + " " + len);
    }
}
