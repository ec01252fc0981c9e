package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * This 'send' metric record logs the time until a send, in seconds.
 */
public final class SendTimeoutMessage extends MetricRecord {
    public int sessionId;

    public int sendSeconds;

    /**
     * Instantiates a SendTimeoutMessage instance.
     * 
     * @param sessionId the session id
     * @param sendSeconds the send time
     */
    public SendTimeoutMessage (int sessionId,
                               int sendSeconds) {
        super();
        // Record type code that distinguishes the send-time record from the retrieve-time record.
        this.code = 809780302;

        this.sessionId = sessionId;
        this.sendSeconds = sendSeconds;
    }

    /**
     * When executed, this metric record simply puts itself into the debug log.
     */
    @Override
    public final void execute () {
        // The value is printed as whole seconds, for example "send in 12 sec".
        DebugLog.logDebug(26,
                          "CM+DMM%d send in %d sec",
                          this.sessionId,
                          this.sendSeconds);
    }
}
