/*
 * Drives send retries by pairing a status with a retry policy. advanceState stores the status,
 * lets HeaderTree.selectNode reuse or replace the current policy, logs the policy code and submits
 * a metric. It then calls policy.reportDelay, which is expected to call back onDelay. onDelay
 * forwards the delay, status and policy code to session.handleResult.
 */
package com.lanrerex.mms;

import com.lanrerex.auth.StatusTracker;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class DeliveryHandler extends StatusTracker {
   final AbstractMmsSession session;

    public DeliveryHandler(AbstractMmsSession session) {
        super();
        this.session = session;
        this.factory = new HeaderTree(session);
    }

    /**
     * A negative delay clears the queue's policy before handleResult, with the code read first. A
     * non-negative delay submits a send metric instead.
     */
    @Override
    public final void onDelay(int delay) {
        AbstractMmsSession session;
        int code;
        if(delay < 0) {
            code = this.policy.getCode();
            this.session.queue.clearPolicy();
            session = this.session;
            session.handleResult(delay, this.status, code);
        } else {
            MetricRecord.submit(this.session.eventLog.createSendMessage(this.session.getType(), delay));
            session = this.session;
            int status = this.status;
            code = this.policy.getCode();
            session.handleResult(delay, status, code);
        }

    }

    /**
     * status must be 0 or 1. code and fixedValue go to selectNode, which asserts that at least one
     * of them is zero.
     */
    public final void advanceState(int code, int fixedValue, int status) {
        DebugLog.assertCondition(status == 0 || status == 1);
        this.status = status;
        this.policy = ((HeaderTree)this.factory).selectNode(this.policy, code, fixedValue, status);
        if(this.session.sendLog != null) {
            this.session.sendLog.logTime((long)this.policy.getCode());
        }

        MetricRecord.submit(this.session.eventLog.createTimedMessage(this.session.getType(), code, this.policy.count, this.session.currentId));
        this.policy.reportDelay(this);
    }
}
