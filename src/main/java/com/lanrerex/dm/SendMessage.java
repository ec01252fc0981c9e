package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * This 'send' metric record is logged when a message is sent.
 */
public final class SendMessage extends MetricRecord {
    public int sessionId;

    public int payload;

    /**
     * Instantiates a SendMessage instance.
     * 
     * @param sessionId the session id
     * @param payload the value logged in hex
     */
    public SendMessage (int sessionId,
                        int payload) {
        super();
        // Record type code that distinguishes 'send' records from other metric records.
        this.code = 809780022;

        this.sessionId = sessionId;
        this.payload = payload;
    }

    /**
     * When executed, this metric record simply puts itself into the debug log.
     */
    @Override
    public final void execute () {
        // The payload is printed in hexadecimal through %x, so a payload of 255 appears as "ff".
        DebugLog.logDebug(26,
                          "CM+DMM%d send %x",
                          this.sessionId,
                          this.payload);
    }
}
