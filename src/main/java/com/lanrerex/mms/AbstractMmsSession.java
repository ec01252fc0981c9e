/*
 * Base class for one MMS queue session. Subclasses supply the queue type, the queue-id mapping and
 * the result and notification handlers, while handleEvent routes each incoming PDU by event id.
 * Each branch records a metric, checks the two state machines, and then does one of three things:
 * advances the delivery or retrieve handler, clears both handlers' policies, or forwards the PDU
 * through notifyMessage. The file logs are built by createLogs and written from onStateChanged,
 * flushRead and several event branches. state, queueState, eventLog, sendHelper and retrievalState
 * are dereferenced without null checks, so they must be assigned before any event arrives.
 */
package com.lanrerex.mms;

import com.lanrerex.auth.RetryPolicy;
import com.lanrerex.core.Clock;
import com.lanrerex.runtime.IdFormatter;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public abstract class AbstractMmsSession {

    public AbstractMmsSession() {
    }


    protected int startId;
    /** The id of the send request that has been stopped. */
    protected int stoppedId;
    /** The id of the MMS message currently being sent. */
    protected int currentId;
    /** Whether the send file log is kept. */
    protected boolean cancelled = false;
    protected boolean sendingEnabled;
    /** Whether the receive file log is kept. */
    protected boolean logging = true;
    /** Reference to Mms state indicator instance. */
    public MmsStateMachine state;
    /** Reference queue state image instance. */
    protected MmsStateMachine queueState;
    /**
     * Config store whose key getType() + 4960 is removed in finish(); getLogId returns the same
     * key.
     */
    protected ConfigHost traceSink = ConfigHost.getInstance();
    protected MmsService settings = MmsService.getInstance();
    protected NotificationQueue sendHelper;
    /**
     * Both handlers are built during field initialisation and receive this session, so they exist
     * before any subclass constructor body runs.
     */
    protected RetrieveHandler retry = new RetrieveHandler(this);
    protected DeliveryHandler queue = new DeliveryHandler(this);
    /** Tracks the pending retrieval acknowledgement. */
    public AckStore retrievalState;

    /** Creates the metric records of this session. */
    protected MessageFactory eventLog;
    /** Handles storing and providing metrics of the send request actions. */
    MmsFileLog sendLog;
    /** Handles storing and providing metrics of the receive actions. */
    MmsFileLog receiveLog;


    /**
     * Obtains the queue index of this session.
     */
    protected abstract int getType();

    /**
     * Obtains the Mms queue id assigned to this Mms queue type.
     */
    protected abstract int getQueueId(final int nextState);

    protected abstract void handleResult(final int queueId, final int respCode, final int nextState);

    /**
     * Message dispatcher for various action notifications.
     */
    protected abstract void notifyMessage(final int queueId, final int eventId, final Object object);

    /**
     * Records an event in the receive log while the session is active.
     */
    public final void onStateChanged(final int newState) {
        // An entry is written only while logging is on, the main machine is in state 2 ("active"
        // in MmsStateMachine.stateNames) and a receive log exists; logEvent writes the state as a
        // read entry.
        if (logging) {
            if ((state.getState() == 2) && (receiveLog != null)) {
                receiveLog.logEvent(newState);
            }
        }
    }

    /**
     * General common Mms processing method.
     *
     * @param value the result code that came with the event.
     * @param id    the event id that has fired.
     */

    protected final void handleEvent(final int value, final int id, final Object object) {
        boolean result = true;
        switch (id) {
            // Ids 1 and 6 share the send-confirmation path, and the object is either an
            // MmsSendRequest or null.
            case 1:
            case 6: {
                final MmsSendRequest msg = (MmsSendRequest) object;
                // The flag says whether a PDU arrived; the expiry code is reported as 0 when it
                // did not.
                MetricRecord.submit(eventLog.createFlaggedMessage(getType(), value, (msg != null), (msg != null) ? msg.expiry : 0, currentId));
                DebugLog.assertCondition(currentId != 0);
                // Only queue type 0 checks for the stopped request and for result code 80.
                if (getType() == 0) {
                    // A confirmation for the request that was stopped is dropped; queueState is
                    // then expected to be 9 ("<stopped>") or 10 ("<deleting *>").
                    if (currentId == stoppedId) {
                        DebugLog.assertCondition((queueState.getState() == 9) || (queueState.getState() == 10));
                        DebugLog.logInfo(33, "SendReqId 0 ");
                        break;
                    }
                    if (value == 80) {
                        DebugLog.logInfo(33, "SendReqId %d, StoppedSendReqId %d", currentId, stoppedId);
                        break;
                    }
                }
                // A missing PDU passes the raw result code to the delivery handler with a zero
                // code and step 0.
                if (msg == null) {
                    queue.advanceState(value, 0, 0);
                    break;
                }
                DebugLog.assertCondition(value == 0);
                // When a recipient is present, it must parse to the current send request id.
                if (msg.recipient != null && msg.recipient.length() > 0) {
                    DebugLog.assertCondition((int) IdFormatter.parseNumber(msg.recipient, true) == currentId);
                }
                // Expiry code 128 ends the exchange: both handlers drop their retry policies
                // before the subclass is notified.
                if (msg.expiry == 128) {
                    retry.clearPolicy();
                    queue.clearPolicy();
                    notifyMessage(value, id, msg);
                    break;
                }
                // On queue type 0, codes 194 and 228 are forwarded without advancing the delivery
                // handler.
                if (getType() == 0 && ((msg.expiry == 194) || (msg.expiry == 228))) {
                    notifyMessage(value, id, msg);
                    break;
                }
                // Any other code advances the delivery handler as a success with step 1; for
                // example, expiry 200 on type 0 passes the 128, 194 and 228 checks and leads to
                // advanceState(0, 200, 1).
                queue.advanceState(0, msg.expiry, 1);
                break;
            }

            case 2: {
                final MmsRetrieveConf msg = (MmsRetrieveConf) object;
                MetricRecord.submit(eventLog.createTextMessage(getType(), value, msg.recipient));
                DebugLog.assertCondition(value == 0);
                DebugLog.assertCondition(msg != null);
                DebugLog.assertCondition(msg.recipient != null);
                DebugLog.assertCondition(msg.contentLocation != null);
                // A new notification is saved only if sendHelper does not hold it yet and the
                // pending ack belongs to no recipient or to a different one, compared
                // case-insensitively; otherwise only an ack metric is recorded.
                if (!sendHelper.containsNotification(msg.recipient)) {
                    final AckStore ackStore = this.retrievalState;
                    final String recipient = msg.recipient;
                    if ((ackStore.recipient == null) || !ackStore.recipient.equalsIgnoreCase(recipient) || !result) {
                        final int expiry;
                        Clock.getInstance();
                        // One timestamp, cast to int, is shared by the metric and the saved
                        // notification.
                        final int dbgNow = (int) Clock.now();
                        // A nonzero size trips the assertion but is still used as the expiry. A
                        // zero size becomes Integer.MAX_VALUE, which the metric reports as 15,
                        // while the notification stores MAX_VALUE itself.
                        if (msg.size != 0) {
                            DebugLog.assertCondition(false);
                            expiry = msg.size;
                        } else {
                            expiry = Integer.MAX_VALUE;
                        }
                        MetricRecord.submit(eventLog.createFullMessage(getType(), value, dbgNow, msg.status, (expiry == Integer.MAX_VALUE) ? 15 : expiry, msg.recipient, msg.contentLocation));
                        sendHelper.saveNotification(dbgNow, msg.status, expiry, msg.recipient, msg.contentLocation);
                        notifyMessage(value, id, msg);
                        break;
                    }
                }
                // Taken when the notification already exists or is the one awaiting an ack; the
                // PDU is still forwarded.
                MetricRecord.submit(eventLog.createNamedAckMessage(getType(), value, msg.recipient));
                notifyMessage(value, id, msg);
                break;
            }
            case 3: {
                final IncomingMessage msg = (IncomingMessage) object;
                MetricRecord.submit(eventLog.createExtendedTextMessage(getType(), value, (msg != null) ? msg.transactionId : "null", (msg != null) ? (byte) msg.status : 0, (msg != null) && (msg.transactionId != null) ? msg.transactionId : "0"));
                // In state 7 ("cleared active *") the retrieve confirmation is ignored.
                if (state.getState() == 7) {
                    DebugLog.logInfo(33, "CM+MMS%d ignored r-cnf", getType());
                    break;
                }
                DebugLog.assertCondition(sendHelper.hasActive());
                if (receiveLog != null) {
                    // The receive log writes only while an active notification exists and no
                    // retrieval ack is pending.
                    receiveLog.setEnabled(sendHelper.hasActive() && !retrievalState.hasAck());
                }
                // A missing PDU advances the retrieve handler with the raw result code and step 2.
                if (msg == null) {
                    retry.advanceState(value, 0, 2);
                    break;
                }
                DebugLog.assertCondition(value == 0);
                DebugLog.assertCondition((msg.transactionId == null) || msg.transactionId.equalsIgnoreCase(sendHelper.sender));
                // A message id (header 139, read as transactionId) means the retrieve finished, so both handlers reset.
                if (msg.transactionId != null) {
                    if (receiveLog != null) {
                        receiveLog.logAck();
                    }
                    retry.clearPolicy();
                    queue.clearPolicy();
                    notifyMessage(value, id, msg);
                    break;
                }
                // Any status other than 255 purges matching notifications first; for example,
                // status 255 skips the purge and leads straight to advanceState(0, 255, 3).
                if (msg.status != 255) {
                    sendHelper.purgeMatching();
                }
                retry.advanceState(0, msg.status, 3);
                break;
            }

            // Ack and read-report PDUs are forwarded unchanged once cast; a wrong object type
            // throws ClassCastException.
            case 4:
                notifyMessage(value, id, (MmsAckInd) object);
                break;
            case 5:
                notifyMessage(value, id, (MmsReadReport) object);
                break;
            case 7:
                DebugLog.assertCondition(object == null);
                MetricRecord.submit(eventLog.createStopMessage(getType(), value));
                // State 8 ("cleared ack active *") ignores the ack-done event.
                if (state.getState() == 8) {
                    DebugLog.logInfo(33, "CM+MMS%d ignored ack-done", getType());
                    break;
                }
                if (!retrievalState.hasAck()) {
                    DebugLog.logInfo(33, "CM+MMS%d no retrievalAck", getType());
                    break;
                }
                // A failed ack-done is retried through the retrieve handler with step 4.
                if (value != 0) {
                    retry.advanceState(value, 0, 4);
                    break;
                }
                // On success the receive log file is deleted, both policies and the pending ack
                // are cleared, and the subclass is notified with no PDU.
                if (receiveLog != null) {
                    receiveLog.close();
                }
                queue.clearPolicy();
                retry.clearPolicy();
                retrievalState.clear();
                notifyMessage(value, id, null);
                break;
            // Ids 8 and 9 are accepted and do nothing.
            case 8:
            case 9:
                break;
            case 10: {
                final MmsQueueRequest msg = (MmsQueueRequest) object;
                if (msg != null) {
                    // A zero timestamp is replaced in the PDU itself with the current epoch
                    // seconds.
                    if (msg.timestamp == 0) {
                        msg.timestamp = (int) (System.currentTimeMillis() / 1000L);
                    }
                    DebugLog.logInfo(33, "CM+MMS%d Q %s( %d, %d ) %d %d", getType(), msg.uri, msg.timestamp, msg.id, msg.priority, msg.retries);
                    // Both handlers receive the same result, id, timestamp, priority and retry
                    // values.
                    queue.updatePolicy(value, msg.id, msg.timestamp, msg.priority, msg.retries);
                    RetryPolicy policy = queue.getPolicy();
                    // The delivery handler reports its delay only while the queue machine is in
                    // state 3 ("pending retry").
                    if ((policy != null) && (queueState.getState() == 3)) {
                        queue.status = 0;
                        policy.reportDelay(queue);
                    }
                    retry.updatePolicy(value, msg.id, msg.timestamp, msg.priority, msg.retries);
                    RetryPolicy retryPolicy = retry.getPolicy();
                    if (retryPolicy != null) {
                        // The retrieve handler reports its delay once: with status 2 in states 1
                        // ("empty") or 3, or with status 4 in state 6 ("ack pending retry"); in
                        // other states it only keeps the updated policy.
                        if (state.getState() == 1) {
                            retry.status = 2;
                            retryPolicy.reportDelay(retry);
                            break;
                        }
                        if (state.getState() == 3) {
                            retry.status = 2;
                            retryPolicy.reportDelay(retry);
                            break;
                        }
                        if (state.getState() == 6) {
                            retry.status = 4;
                            retryPolicy.reportDelay(retry);
                        }
                    }
                    break;
                }
            }
            // a missing queue request falls through to the failing default
            default:
                DebugLog.assertCondition(false);
                break;
        }
    }

    /**
     * Finishes the handling of current MMS message.
     */
    protected void finish() {
        // The config key is always removed. The log file and retry policy are dropped only when
        // the session is not in state 1 ("empty").
        traceSink.removeKey(getType() + 4960);
        if (state.getState() != 1) {
            if (receiveLog != null) {
                receiveLog.close();
            }
            retry.clearPolicy();
        }
    }

    /**
     * Obtains the config key of this session.
     */
    public final int getLogId() {
        // For example, a session of type 2 uses key 4962.
        return getType() + 4960;
    }

    /**
     * Creates the enabled file logs of this session.
     */
    protected void createLogs() {
        // The send log depends on cancelled and the receive log on logging. Names join the queue
        // letter with a suffix, so type 1 gets "DRFLOG". A type above 3 throws
        // ArrayIndexOutOfBoundsException.
        if (cancelled) {
            sendLog = new MmsFileLog(this, QueueIds.queueNames[getType()] + "SFLOG");
        }
        if (logging) {
            receiveLog = new MmsFileLog(this, QueueIds.queueNames[getType()] + "RFLOG");
        }
    }

    /**
     * Writes the read entry only with logging on, the session in state 2, a service state above 0
     * and a receive log present; logReadEvent records the id 80 with the network type and time.
     */
    public final void flushRead() {
        if (logging) {
            if (state.getState() == 2) {
                if (settings.getState() > 0) {
                    if (receiveLog != null) {
                        receiveLog.logReadEvent();
                    }
                }
            }
        }
    }
}
