/*
 * Tracks retrieval attempts of an MMS, keyed by status 2, 3 or 4. advanceState stores the status,
 * selects a policy through HeaderTree, logs its code and submits a metric chosen by status, then
 * policy.reportDelay is expected to call back onDelay. onDelay treats a negative delay as the end
 * of the attempt. For status 4 it closes the receive log and clears the retry policy and the
 * stored ack. For status 2 or 3 it saves a failure ack and deletes the active entry. Every path
 * ends in session.handleResult. readContent serves the receive log's file text.
 */
package com.lanrerex.mms;

import com.lanrerex.auth.StatusTracker;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.file.FileOperations;

public final class RetrieveHandler extends StatusTracker {
    final AbstractMmsSession session;

    public RetrieveHandler(AbstractMmsSession session) {
        super();
        this.session = session;
        this.factory = new HeaderTree(session);
    }

    @Override
    public final void onDelay(final int delay) {
        int code = 0;
        // Status 4 path.
        if (this.status == 4) {
            DebugLog.assertCondition(this.status == 4);
            final AbstractMmsSession session;
            final int status;
            if (delay < 0) {
                if (this.session.receiveLog != null) this.session.receiveLog.close();
                // The code stays 0 unless the policy reports itself due.
                if (this.policy.isDue()) code = this.policy.getCode();
                this.session.retry.clearPolicy();
                // AckStore.clear requires a cached ack; it removes the stored item at index 0 and
                // loads the next one.
                this.session.retrievalState.clear();
                session = this.session;
                status = this.status;
            } else {
                MetricRecord.submit(this.session.eventLog.createStartMessage(this.session.getType(), delay));
                session = this.session;
                status = this.status;
                if (this.policy.isDue()) code = this.policy.getCode();
            }
            session.handleResult(delay, status, code);
        } else {
            DebugLog.assertCondition(this.status == 2 || this.status == 3);
            // Status 2 maps to error 254 and status 3 to 253, the same pairing advanceState uses
            // in its metrics.
            int error = 253;
            if (this.status == 2) {
                error = 254;
            }
            DebugLog.logInfo(33, "CM+MMS%d retrieve fail %d %d %s", this.session.getType(), error, this.policy.count, this.session.sendHelper.subject);
            final AbstractMmsSession session;
            final int status;
            if (delay < 0) {
                if (this.policy.isDue()) code = this.policy.getCode();
                // The failure is recorded against the entry before sendHelper.deleteActive() runs,
                // while entryId and entryData still describe the failed entry.
                this.session.retrievalState.saveAck(this.session.sendHelper.msgId, error, this.session.sendHelper.sender);
                this.session.retry.clearPolicy();
                this.session.sendHelper.deleteActive();
                session = this.session;
                status = this.status;
            } else {
                MetricRecord.submit(this.session.eventLog.createAckMessage(this.session.getType(), delay));
                session = this.session;
                status = this.status;
                if (this.policy.isDue()) code = this.policy.getCode();
            }
            session.handleResult(delay, status, code);
        }
    }

    /**
     * status is passed to selectNode as the code and error as the fixed value, so one of them must
     * be 0. status2 becomes the tracked status.
     */
    public final void advanceState(final int status, final int error, final int status2) {
        DebugLog.assertCondition(status2 == 2 || status2 == 3 || status2 == 4);
        this.status = status2;
        this.policy = ((HeaderTree)this.factory).selectNode(this.policy, status, error, status2);
        if (this.session.receiveLog != null) {
            this.session.receiveLog.logTime((long)this.policy.getCode());
        }
        if (this.status == 2) {
            final AbstractMmsSession session = this.session;
            MetricRecord.submit(session.eventLog.createNamedMessage(this.session.getType(), status, 254, this.policy.count, this.session.sendHelper.subject));
        }
        else if (this.status == 3) {
            final AbstractMmsSession session2 = this.session;
            MetricRecord.submit(session2.eventLog.createNamedMessage(this.session.getType(), error, 253, this.policy.count, this.session.sendHelper.subject));
        }
        else {
            final AbstractMmsSession session3 = this.session;
            // Uses the recipient of the cached ack, or the literal text "null" when none is
            // cached.
            MetricRecord.submit(session3.eventLog.createStringMessage(this.session.getType(), status, this.policy.count, (this.session.retrievalState.recipient != null) ? this.session.retrievalState.recipient : "null"));
        }
        this.policy.reportDelay(this);
    }

    /**
     * Returns the receive log's file contents, read once and cached in log.logBuffer. Gives "" when
     * there is no log or no file path. Gives null when the file is empty or any file operation
     * fails.
     */
    public final String readContent() {
        String content;
        if (this.session.receiveLog != null) {
            final MmsFileLog log = this.session.receiveLog;
            if (log.logName == null) {
                content = "";
            } else {
                if (log.logBuffer == null) {
                    // changed is reset on each fresh read of the file.
                    log.changed = false;
                    final FileHolder file = new FileHolder();
                    if (log.file == null) {
                        log.file = FileOperations.getInstance();
                    }
                    final int openResult = FileOperations.openFile(log.logName, file);
                    int readResult;
                    if (openResult == 0) {
                        final IntegerHolder size = new IntegerHolder();
                        readResult = FileOperations.getFileSize(file, size);
                        // An empty file leaves logBuffer null, so the result is null and a later
                        // call tries the read again.
                        if (readResult == 0 && size.value > 0) {
                            final byte[] bytes = new byte[size.value];
                            readResult = FileOperations.readFile(file, bytes, size);
                            log.logBuffer = new String(bytes);
                        }
                    } else {
                        readResult = 0;
                    }
                    // the file is closed only when it was opened
                    if (openResult != 0 || FileOperations.closeFile(file) != 0 || readResult != 0) {
                        // A failed open, close or read discards any partly filled buffer, so no
                        // stale text is cached.
                        DebugLog.assertCondition(false);
                        if (log.logBuffer != null) {
                            log.logBuffer = null;
                        }
                    }
                }
                content = log.logBuffer;
            }
        } else {
            content = "";
        }
        return content;
    }
}
