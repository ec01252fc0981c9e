package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * This 'send query' metric record is logged when a send queue is queried.
 */
public final class SendQueryMessage extends MetricRecord {
    public int sessionId;

    public int queueFrom;

    public int queueTo;

    /**
     * Instantiates a SendQueryMessage instance.
     * 
     * @param sessionId the session id
     * @param queueFrom the source queue id
     * @param queueTo the destination queue id
     */
    public SendQueryMessage (int sessionId,
                             int queueFrom,
                             int queueTo) {
        super();
        // Record type code that distinguishes 'send query' records from other metric records.
        this.code = 809780019;

        this.sessionId = sessionId;
        this.queueFrom = queueFrom;
        this.queueTo = queueTo;
    }

    /**
     * When executed, this metric record simply puts itself into the debug log.
     */
    @Override
    public final void execute () {
        // Prints the source and destination queues as "from -> to", so a move from queue 1 to
        // queue 3 reads "send q 1 -> 3".
        DebugLog.logDebug(26,
                          "CM+DMM%d send q %d -> %d",
                          this.sessionId,
                          this.queueFrom,
                          this.queueTo);
    }
}
