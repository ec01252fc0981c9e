/*
 * Logs a receive confirmation under a fixed record code: a count, a sender, a number and a text.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ReceiveConfirm extends MetricRecord
{
    public int count;
    public String sender;
    public int code30;
    public String text;
    
    public ReceiveConfirm(int count, String sender, int code30, String text)
    {
        this.code = 810962001;
        this.count = count;
        this.sender = sender;
        this.code30 = code30;
        this.text = text;
    }

    @Override
    public final void execute()
    {
        // A null sender or text is replaced with the literal string null before logging, so all
        // four slots of the message are filled.
        DebugLog.logDebug(28, "CM+VNM r-cnf( %d, %s ) %d %s", 
            this.count, ((this.sender != null) ? this.sender : "null"), this.code30,
            ((this.text != null) ? this.text : "null"));
    }
}
