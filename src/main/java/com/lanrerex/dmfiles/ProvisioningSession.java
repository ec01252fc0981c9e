/*
 * Runs a device-management provisioning exchange for one account over a transport from the mms
 * package, with a send flow tracked by sendState and a receive flow tracked by recvState. When the
 * account's slot record is active, sendProvisioningMessage writes a provisioning file and sends it
 * as one part; otherwise it sends the next record read from the SyncSession as one or two parts.
 * On the receive side, advance first sends any queued acknowledgement, then expires, rejects,
 * fetches or defers the callback's pending notification. Transport results come in through onEvent
 * and onMessage, and network, reset and timer events through handleEvent, with timer 327681
 * driving sends and 327682 driving receives. start must run before activate, and the flows begin
 * only once activate has run and a network-unblock event has been seen.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.core.EventManager;
import com.lanrerex.mms.IncomingInfo;
import com.lanrerex.mms.MessagePart;
import com.lanrerex.mms.NotifyQueue;
import com.lanrerex.mms.NotifyStatus;
import com.lanrerex.mms.SendRequest;
import com.lanrerex.mms.SessionBase;

import java.io.FileOutputStream;
import java.io.IOException;

public final class ProvisioningSession extends SessionBase implements com.lanrerex.core.EventHandler
{
    /**
     * Shared by every instance: start takes its value as this session's index into portIds and
     * increments it, and stop sets it back to zero.
     */
    protected static int sessionCounter = 0;
    protected static final int[] portIds = { 2, 3, 4 };
    /**
     * Indexed by accountId in the single-part send path, so only accounts 0 to 2 have an entry.
     */
    protected final String[] activationAddresses = { "activate@activation.example", "", ""};
    public static String DATE_NOTIFIED_KEY = "date-notified";
    protected final String defaultAddress = "dm@dm-server.example";
    protected EventManager notifier;
    protected com.lanrerex.core.Clock clock;
    protected DmTransfer sizeLimits;
    protected SyncSession connection;
    protected DmService store;
    protected com.lanrerex.integration.message.SmsSender messageStore;
    protected int index;
    protected int accountId;
    /**
     * Set by the first event 12 with flags 1; activate starts the flows right away only if this is
     * already true.
     */
    protected boolean netUnblocked;
    /**
     * Set by activate; events 12 and 13 act on the flows only after that.
     */
    protected boolean started;

    /**
     * Builds the ack queue and both state machines bound to this session; start later opens the
     * queue and initializes the states with the session index.
     */
    public ProvisioningSession()
    {
        this.timeouts = new SessionTimeouts();
        this.ackQueue = new NotifyQueue(this);
        this.recvState = new SessionState(this);
        this.sendState = new SessionState(this);
    }

    /**
     * With an active slot record it deletes the provisioning file and returns, ignoring any delete
     * failure. Otherwise it resets the alert channel, flushing its slots first when flushSlots is
     * non-zero.
     */
    private void cleanUp(int flushSlots)
    {
        if (this.store.getSlotStore().isRecordActive(this.accountId))
            try
            {
                com.lanrerex.integration.file.FileOps.getInstance();
                com.lanrerex.integration.file.FileOps.delete(buildFileName());
                return;
            }
            catch (Exception e)
            {
                // a missing provisioning file is not an error
                return;
            }
        // This path expects the channel to still hold the record that was just sent.
        com.lanrerex.integration.logging.Logger.assertTrue(this.connection.getRecordCount() != 0);
        if (flushSlots != 0)
            this.connection.flushSlots();
        this.connection.reset();
    }

    /**
     * Keyed only by accountId (account 1 gives DM-PRO-1), so the write, the part name and both
     * deletes all refer to the same file.
     */
    private String buildFileName()
    {
        return new String("DM-PRO-" + this.accountId);
    }

    /**
     * Starts one send. It sets sendState to 2 on dispatch, 9 when the id equals skipId, 1 when the
     * channel is empty and 14 when it is ready but locked.
     */
    private void sendProvisioningMessage()
    {
        // Re-entry from waiting state 3 drops the send timer so it cannot fire a second send.
        // Statuses 400, 403 and 404 also save the config store.
        if (this.sendState.getState() == 3)
        {
            EventManager.removeTimers(327681, this);
            int statusCode = this.sendTracker.getStatusCode();
            if (statusCode == 400 || statusCode == 403 || statusCode == 404)
                com.lanrerex.integration.config.ConfigStore.save();
        }
        // Active slot record: the message id is the value of the slot record at index accountId,
        // and the body is a fixed text.
        if (this.store.getSlotStore().isRecordActive(this.accountId))
        {
            if (!AccountIndex.isValid(this.accountId))
            {
                com.lanrerex.integration.logging.Logger.assertTrue(false);
                return;
            }
            SlotStore slotStore = this.store.getSlotStore();
            int recordIndex = this.accountId;
            int recordValue;
            // An out-of-range index gives id 0.
            if (recordIndex >= slotStore.records.size())
            {
                com.lanrerex.integration.logging.Logger.assertTrue(false);
                recordValue = 0;
            }
            else
            {
                recordValue = ((SlotRecord) slotStore.records.elementAt(recordIndex)).value;
            }
            this.pendingId = recordValue;
            // A matching skipId parks the flow in state 9 and keeps the id in skippedId instead of
            // sending.
            if (this.pendingId == this.skipId)
            {
                this.sendState.setState(9);
                this.skippedId = this.pendingId;
                return;
            }
            this.sendState.setState(2);
            com.lanrerex.integration.logging.Logger.logInfo(26, "CM+DMM%d send %d", portIds[this.index], this.pendingId);
            // The same formatting of pendingId is used by stop to cancel an in-flight request.
            String address = com.lanrerex.core.NumberCodec.formatInt(this.pendingId, true);
            SendRequest request = new SendRequest();
            request.address = address;
            request.sessionId = this.config.getItem(0);
            request.sender = this.activationAddresses[this.accountId];
            request.partCount = 1;
            MessagePart[] parts = new MessagePart[1];
            byte[] body = "This is a dm provisioning message".getBytes();
            int length = body.length;
            try
            {
                // The body must be on disk before sending because the part refers to the file by
                // name. A write failure is only printed, and the part still carries the full body
                // length.
                FileOutputStream stream = com.lanrerex.integration.file.FileStreams.openOutput(buildFileName());
                stream.write(body);
                stream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            parts[0] = new MessagePart();
            parts[0].type = 524289;
            parts[0].length = length;
            parts[0].name = buildFileName();
            request.parts = parts;
            // A non-zero transport result is passed to sendTracker.fail along with the result
            // code.
            int result = this.transport.send(request, portIds[this.index]);
            com.lanrerex.integration.logging.Logger.assertTrue(result == 0);
            if (result != 0)
                this.sendTracker.fail(result, 0, 0);
            return;
        }
        // An empty channel leaves the flow idle in state 1 until retry or an event calls this
        // again.
        if (this.connection.getRecordCount() == 0)
        {
            this.sendState.setState(1);
            return;
        }
        if ((this.connection.isReady()) && (this.connection.isLocked()))
        {
            this.sendState.setState(14);
            return;
        }
        // The holders serve as out-parameters for readRecord; idHolder goes in with the current
        // pendingId and comes back with the record's id.
        com.lanrerex.integration.h.ObjectHolder primaryNameHolder = new com.lanrerex.integration.h.ObjectHolder(null);
        com.lanrerex.integration.h.ObjectHolder secondaryNameHolder = new com.lanrerex.integration.h.ObjectHolder(null);
        com.lanrerex.integration.h.ObjectHolder primaryLengthHolder = new com.lanrerex.integration.h.ObjectHolder(Integer.valueOf(0));
        com.lanrerex.integration.h.ObjectHolder secondaryLengthHolder = new com.lanrerex.integration.h.ObjectHolder(Integer.valueOf(0));
        com.lanrerex.integration.h.ObjectHolder idHolder = new com.lanrerex.integration.h.ObjectHolder(Integer.valueOf(this.pendingId));
        this.connection.readRecord(primaryNameHolder, secondaryNameHolder, primaryLengthHolder, secondaryLengthHolder, idHolder);
        String primaryName = (String)primaryNameHolder.value;
        String secondaryName = (String)secondaryNameHolder.value;
        int primaryLength = ((Integer)primaryLengthHolder.value).intValue();
        int secondaryLength = ((Integer)secondaryLengthHolder.value).intValue();
        this.pendingId = ((Integer)idHolder.value).intValue();
        com.lanrerex.integration.logging.Logger.assertTrue((primaryName != null) && (primaryName.length() != 0) && (primaryLength != 0));
        // A secondary length is expected exactly when a non-empty secondary name is present.
        com.lanrerex.integration.logging.Logger.assertTrue((secondaryName != null) && (secondaryName.length() != 0) ? secondaryLength != 0 : secondaryLength == 0);
        com.lanrerex.integration.logging.Logger.assertTrue(this.pendingId != 0);
        if (this.pendingId == this.skipId)
        {
            this.sendState.setState(9);
            this.skippedId = this.pendingId;
            return;
        }
        this.sendState.setState(2);
        com.lanrerex.integration.logging.EventTask.post(new SendEvent(portIds[this.index], this.pendingId));
        String address = com.lanrerex.core.NumberCodec.formatInt(this.pendingId, true);
        SendRequest request = new SendRequest();
        request.address = address;
        request.sessionId = this.config.getItem(0);
        request.sender = "dm@dm-server.example";
        // partCount is 2 only for a non-empty secondary name. The array always has two slots, and
        // parts[1] stays null when the name is null.
        request.partCount = (secondaryName != null) && (secondaryName.length() != 0) ? 2 : 1;
        MessagePart[] parts = new MessagePart[2];
        parts[0] = new MessagePart();
        parts[0].type = 65539;
        parts[0].length = primaryLength;
        parts[0].name = primaryName;
        if (secondaryName != null)
        {
            parts[1] = new MessagePart();
            parts[1].type = 65538;
            parts[1].length = secondaryLength;
            parts[1].name = secondaryName;
        }
        request.parts = parts;
        int result = this.transport.send(request, portIds[this.index]);
        com.lanrerex.integration.logging.Logger.assertTrue(result == 0);
        if (result != 0)
            this.sendTracker.fail(result, 0, 0);
    }

    @Override
    protected final int getPort()
    {
        return portIds[this.index];
    }

    /**
     * Adds a fixed 5392 to the code, so 7 becomes 5399.
     */
    @Override
    protected final int toLocalCode(int code)
    {
        return code + 5392;
    }

    /**
     * Handles a completion for send kinds 0 and 1 or receive kinds 2 to 4. A negative or zero
     * delay continues at once, with the send side also running cleanUp on a negative delay. A
     * positive delay parks the flow in a waiting state and starts a timer of that length.
     */
    @Override
    protected final void onEvent(int delay, int kind, int flushSlots)
    {
        switch (kind)
        {
        case 0:
        case 1:
            // Dropping any existing send timer first keeps at most one send retry scheduled.
            if (this.sendState.getState() == 3)
                EventManager.removeTimers(327681, this);
            if (delay < 0)
            {
                cleanUp(flushSlots);
                sendProvisioningMessage();
                break;
            }
            if (delay == 0)
            {
                sendProvisioningMessage();
                break;
            }
            // The send waits in state 3 until timer 327681 reaches handleEvent, which resends.
            this.sendState.setState(3);
            this.notifier.scheduleTimer(327681, delay, this);
            // The slot flush below runs only if a send is pending or the tracker's session is
            // active, and sendPending is cleared on that path.
            if ((!this.sendPending) && (!this.sendTracker.getSession().isActive()))
                break;
            this.sendPending = false;
            if (flushSlots != 0)
                this.connection.flushSlots();
            break;
        case 2:
        case 3:
            // Kinds 2 and 3 wait in receive state 3 and kind 4 in state 6. Both share timer
            // 327682, whose firing calls advance.
            if (this.recvState.getState() == 3)
                EventManager.removeTimers(327682, this);
            if (delay < 0)
            {
                advance();
                break;
            }
            if (delay == 0)
            {
                advance();
                break;
            }
            this.recvState.setState(3);
            this.notifier.scheduleTimer(327682, delay, this);
            break;
        case 4:
            if (this.recvState.getState() == 6)
                EventManager.removeTimers(327682, this);
            if (delay < 0)
            {
                advance();
                break;
            }
            if (delay == 0)
            {
                advance();
                break;
            }
            this.recvState.setState(6);
            this.notifier.scheduleTimer(327682, delay, this);
            break;
        default:
            com.lanrerex.integration.logging.Logger.assertTrue(false);
            break;
        }
    }

    /**
     * Dispatches transport messages by kind. Kinds 1 and 6 carry an SmsEvent, 2 a receive status,
     * 3 the info of a fetched message and 7 a finished step with no payload; kinds 4, 5, 8 and 9
     * are ignored.
     */
    @Override
    protected final void onMessage(int result, int kind, Object payload)
    {
        switch (kind)
        {
        case 1:
        case 6:
        {
            com.lanrerex.mms.SmsEvent smsEvent = (com.lanrerex.mms.SmsEvent)payload;
            // Type 128 finishes the current send: an optional SMS reply goes to the recipient, the
            // sent record or file is cleaned up and the next message is sent.
            if (smsEvent.type == 128)
            {
                com.lanrerex.integration.logging.Logger.assertTrue(smsEvent.address != null);
                if (smsEvent.recipient != null)
                {
                    com.lanrerex.integration.message.OutgoingMessage outgoingMessage = new com.lanrerex.integration.message.OutgoingMessage();
                    outgoingMessage.addRecipient(smsEvent.recipient);
                    outgoingMessage.setText(smsEvent.text);
                    com.lanrerex.integration.message.SmsSender.send(outgoingMessage);
                }
                SlotStore slotStore = this.store.getSlotStore();
                // recordActive is read before cleanUp so it reflects the path the send took. On
                // the active path the slot record value is then set to 2.
                boolean recordActive = slotStore.isRecordActive(this.accountId);
                if (!recordActive)
                    this.connection.reportCounts();
                cleanUp(result);
                if (recordActive)
                    slotStore.setRecordValue(this.accountId, 2);
                sendProvisioningMessage();
            }
            // A receive flow waiting on its timer is rescheduled with delay 1 rather than waiting
            // out the full delay.
            if ((this.recvState.getState() != 3) && (this.recvState.getState() != 6))
                break;
            com.lanrerex.integration.logging.Logger.logInfo(26, "CM+DMM%d send ok - kick retrv", portIds[this.index]);
            EventManager.removeTimers(327682, this);
            this.notifier.scheduleTimer(327682, 1, this);
            break;
        }
        case 2:
        {
            // Status 401 only logs and leaves both flows where they are.
            if (this.recvTracker.getStatusCode() == 401)
            {
                com.lanrerex.integration.logging.Logger.logDebug(26, "CM+DMM%d waiting pwd", portIds[this.index]);
                break;
            }
            // From idle state 1 the next receive step starts directly.
            if (this.recvState.getState() == 1)
            {
                advance();
                break;
            }
            com.lanrerex.integration.logging.EventTask.post(new RecvStatusEvent(portIds[this.index], this.recvState.getState(), this.recvTracker.getStatusCode()));
            if ((this.recvState.getState() != 2) && (this.recvState.getState() != 3) && (this.recvState.getState() != 5))
                this.recvState.getState();
            // Only a receive flow waiting in state 3 or 6 has its timer dropped and advances now.
            if ((this.recvState.getState() != 3) && (this.recvState.getState() != 6))
                break;
            EventManager.removeTimers(327682, this);
            advance();
            boolean authPending = this.authRequired;
            break;
        }
        case 3:
        {
            // A status other than 255 aborts the callback. The parts are checked by assertions,
            // and then their one or two names are queued in the store for this account.
            IncomingInfo incomingInfo = (IncomingInfo)payload;
            if (incomingInfo.status != 255)
                this.callback.abort();
            com.lanrerex.integration.logging.Logger.assertTrue(incomingInfo.body != null);
            com.lanrerex.integration.logging.Logger.assertTrue((incomingInfo.status == 0) || (incomingInfo.status == 128));
            com.lanrerex.integration.logging.Logger.assertTrue(incomingInfo.partCount != 0);
            com.lanrerex.integration.logging.Logger.assertTrue(incomingInfo.partCount < 3);
            com.lanrerex.integration.logging.Logger.assertTrue(incomingInfo.parts != null);
            if ((incomingInfo.partCount != 0) && (incomingInfo.parts != null))
            {
                com.lanrerex.integration.logging.Logger.assertTrue(incomingInfo.parts[0].type == 65539);
                com.lanrerex.integration.logging.Logger.assertTrue(incomingInfo.parts[0].length != 0);
                com.lanrerex.integration.logging.Logger.assertTrue((incomingInfo.parts[0].name != null) && (incomingInfo.parts[0].name.length() != 0));
            }
            if ((incomingInfo.partCount == 2) && (incomingInfo.parts != null))
            {
                com.lanrerex.integration.logging.Logger.assertTrue(incomingInfo.parts[1].type == 65538);
                com.lanrerex.integration.logging.Logger.assertTrue(incomingInfo.parts[1].length != 0);
                com.lanrerex.integration.logging.Logger.assertTrue((incomingInfo.parts[1].name != null) && (incomingInfo.parts[1].name.length() != 0));
            }
            // Only 1 or 2 parts are queued and anything else is logged, but the ack below is still
            // queued and the flow still advances.
            if ((incomingInfo.partCount != 0) && (incomingInfo.parts != null) && (incomingInfo.partCount < 3))
            {
                if (incomingInfo.partCount == 1)
                    this.store.enqueueMessage(incomingInfo.parts[0].name, null, this.accountId);
                else
                    this.store.enqueueMessage(incomingInfo.parts[0].name, incomingInfo.parts[1].name, this.accountId);
            }
            else
            {
                com.lanrerex.integration.logging.Logger.logError(26, "CM+DMM%d bad msg info", new Object[] { Integer.valueOf(portIds[this.index]) });
            }
            // The ack with status 129 is queued before advance, so the advance call sends it
            // first.
            this.ackQueue.enqueue(this.callback.notifyId, 129, this.callback.notifyTag);
            this.callback.clearCurrent();
            advance();
            break;
        }
        case 4:
        case 5:
        case 8:
        case 9:
            break;
        case 7:
            // Kind 7 expects no payload and a zero result before the receive step continues.
            com.lanrerex.integration.logging.Logger.assertTrue(payload == null);
            com.lanrerex.integration.logging.Logger.assertTrue(result == 0);
            advance();
            break;
        default:
            com.lanrerex.integration.logging.Logger.assertTrue(false);
            break;
        }
    }

    /**
     * Handles EventManager events. Codes 12 and 13 are network events, and 53 carries a key in the
     * low 16 bits of flags. Codes 327681 to 327683 are this session's own timers and queued
     * events, handled only when source is this session.
     */
    public final void handleEvent(int event, Object source, int value, int flags)
    {
        switch (event)
        {
        case 12:
            // Only the first event 12 with flags 1 logs and sets netUnblocked.
            if ((flags == 1) && (!this.netUnblocked))
            {
                this.netUnblocked = true;
                com.lanrerex.integration.logging.Logger.logInfo(26, "CM+DMM%d 1st net-unblk", portIds[this.index]);
            }
            if (this.started)
            {
                // Idle flows in state 0 start here. A waiting flow is retried early only when
                // NetManager.notifyProvider returns true for the port's bearer, the tracker's
                // status and value.
                if (this.sendState.getState() == 0)
                    sendProvisioningMessage();
                if (this.recvState.getState() == 0)
                    advance();
                if (this.sendState.getState() == 3)
                {
                    com.lanrerex.blocking.NetManager.getInstance();
                    if (com.lanrerex.blocking.NetManager.notifyProvider(com.lanrerex.mms.NetworkTypes.bearers[portIds[this.index]], this.sendTracker.getStatusCode(), value))
                    {
                        com.lanrerex.integration.logging.Logger.logInfo(26, "CM+DMM%d net-unblk retry send", portIds[this.index]);
                        EventManager.removeTimers(327681, this);
                        sendProvisioningMessage();
                    }
                }
                if ((this.recvState.getState() != 3) && (this.recvState.getState() != 6))
                    return;
                com.lanrerex.blocking.NetManager.getInstance();
                if (com.lanrerex.blocking.NetManager.notifyProvider(com.lanrerex.mms.NetworkTypes.bearers[portIds[this.index]], this.recvTracker.getStatusCode(), value))
                {
                    com.lanrerex.integration.logging.Logger.logInfo(26, "CM+DMM%d net-unblk retry recv", portIds[this.index]);
                    EventManager.removeTimers(327682, this);
                    advance();
                    return;
                }
            }
            return;
        case 13:
            if (this.started)
            {
                if (this.sendState.getState() == 0)
                    sendProvisioningMessage();
                if (this.recvState.getState() == 0)
                    advance();
                // Event 13 retries waiting flows only when the send tracker's status is 30.
                switch (this.sendTracker.getStatusCode())
                {
                case 30:
                    if (this.sendState.getState() == 3)
                    {
                        com.lanrerex.integration.logging.Logger.logInfo(26, "CM+DMM%d net-unblk retry send", portIds[this.index]);
                        EventManager.removeTimers(327681, this);
                        sendProvisioningMessage();
                    }
                    if ((this.recvState.getState() != 3) && (this.recvState.getState() != 6))
                        break;
                    com.lanrerex.integration.logging.Logger.logInfo(26, "CM+DMM%d net-unblk retry recv", portIds[this.index]);
                    EventManager.removeTimers(327682, this);
                    advance();
                    break;
                default:
                    break;
                }
            }
            break;
        case 53:
            // Value 2 with key port+4928 (4930 for port 2) resets both flows. A waiting send with
            // a pending tracker is resent at once, and an in-flight send in state 2 is retried
            // through its tracker.
            if ((value == 2) && ((0xFFFF & flags) == portIds[this.index] + 4928))
            {
                com.lanrerex.integration.logging.EventTask.post(new ResetEvent(portIds[this.index]));
                if ((this.sendState.getState() == 3) && (this.sendTracker.isPending()))
                {
                    EventManager.removeTimers(327681, this);
                    sendProvisioningMessage();
                }
                else if (this.sendState.getState() == 2)
                {
                    this.sendTracker.retry();
                }
                // Receive side: a waiting flow whose tracker is pending advances now, and an
                // in-flight flow in state 2 or 5 is retried through its tracker.
                if (((this.recvState.getState() != 3) && (this.recvState.getState() != 6)) || (!this.recvTracker.isPending()))
                {
                    if ((this.recvState.getState() != 2) && (this.recvState.getState() != 5))
                        return;
                    this.recvTracker.retry();
                    return;
                }
                EventManager.removeTimers(327682, this);
                advance();
                return;
            }
            // Key port+4896 (4898 for port 2) instead discards every queued ack and pending
            // notification through flushPending.
            if ((value == 2) && ((0xFFFF & flags) == portIds[this.index] + 4896))
                flushPending();
            return;
        default:
            break;
        }
        // Only events not matched by the switch above reach this point.
        if (source == this)
        {
            switch (event)
            {
            case 327681:
                sendProvisioningMessage();
                break;
            case 327682:
                advance();
                break;
            case 327683:
                // Queued by advance with the notification size as value. It fetches once the size
                // fits capacity and nothing more is pending, otherwise it parks in state 4 until
                // resume.
                com.lanrerex.integration.logging.Logger.assertTrue(this.recvState.getState() == 13);
                if ((value <= this.sizeLimits.capacity()) && (!this.sizeLimits.hasMore()))
                {
                    advance();
                    break;
                }
                this.recvState.setState(4);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Binds the session to a service and account and takes the next session index. It must run
     * before activate and cannot run again until stop resets the counter.
     */
    public final void start(DmService service, int account)
    {
        // Passes only while the counter is 0 or 1.
        com.lanrerex.integration.logging.Logger.assertTrue(sessionCounter < portIds.length - 1);
        this.store = service;
        this.index = sessionCounter++;
        this.accountId = account;
        super.reset();
        this.notifier = EventManager.getInstance();
        this.messageStore = com.lanrerex.integration.message.SmsSender.getInstance();
        this.clock = com.lanrerex.core.Clock.getInstance();
        this.sizeLimits = service.getChannel(account);
        this.connection = service.getAlertChannel(account);
        this.netUnblocked = false;
        this.started = false;
        this.pendingId = 0;
        this.skipId = 0;
        this.skippedId = 0;
        // A non-zero result on key accountId+5536 resets stored state. It clears the port keys and
        // the account key, releases both status slots, deletes the provisioning file if the record
        // is active and sets the slot record to 0.
        if (this.config.checkAndUpdate(this.accountId + 5536, 0, 0) != 0)
        {
            com.lanrerex.integration.logging.Logger.logInfo(26, "CM+DMM%d reset", portIds[this.index]);
            this.config.clearKey(portIds[this.index] + 4896);
            this.config.clearKey(portIds[this.index] + 4928);
            this.config.clearKey(accountKey());
            com.lanrerex.integration.storage.SlotTable slotTable = com.lanrerex.integration.storage.SlotTable.getInstance();
            slotTable.releaseSlot((short)(this.index + 4144));
            slotTable.releaseSlot((short)(this.index + 4160));
            SlotStore slotStore = this.store.getSlotStore();
            if (slotStore.isRecordActive(this.accountId))
            {
                try
                {
                    com.lanrerex.integration.file.FileOps.getInstance();
                    com.lanrerex.integration.file.FileOps.delete(buildFileName());
                }
                catch (Exception e)
                {
                    // a missing provisioning file is not an error
                }
            }
            slotStore.setRecordValue(this.accountId, 0);
        }
        // Registered under 327680, the same code stop removes.
        this.notifier.addHandler(327680, this);
        this.callback = new ProvisioningCallback(this);
        ((ProvisioningCallback)this.callback).initialize();
        this.transport.attach(this, portIds[this.index]);
        // The ack queue uses slot index+4160 and getStatusKey returns index+4144, the two slots
        // released on reset.
        this.ackQueue.open((short)(this.index + 4160));
        ((SessionState)this.recvState).init(this.index, 0);
        ((SessionState)this.sendState).init(this.index, 1);
    }

    /**
     * Index 0 gives 4144, the same slot start releases on reset.
     */
    protected final short getStatusKey()
    {
        return (short)(this.index + 4144);
    }

    /**
     * Undoes start by removing the handler, cancelling an in-flight send by its formatted id,
     * detaching from the port, cancelling the callback and clearing acks. It sets sessionCounter
     * to 0 for all instances.
     */
    public final void stop()
    {
        EventManager.removeHandler(327680, this);
        if (this.pendingId != 0)
            this.transport.cancelRequest(com.lanrerex.core.NumberCodec.formatInt(this.pendingId, true), getPort());
        this.transport.detach(this, getPort());
        this.callback.cancel();
        this.ackQueue.clear();
        sessionCounter = 0;
    }

    /**
     * Continues a notification that event 327683 deferred into state 4.
     */
    public final void resume()
    {
        if (this.recvState.getState() == 4)
            advance();
    }

    /**
     * Restarts the send flow only from idle state 1 or locked state 14.
     */
    public final void retry()
    {
        if ((this.sendState.getState() == 1) || (this.sendState.getState() == 14))
            sendProvisioningMessage();
    }

    /**
     * Requires fresh state 0 on both flows. If the network is already unblocked both flows start
     * here; otherwise the next event 12 or 13 starts them.
     */
    public final void activate()
    {
        com.lanrerex.integration.logging.Logger.assertTrue(!this.started);
        com.lanrerex.integration.logging.Logger.assertTrue(this.recvState.getState() == 0);
        com.lanrerex.integration.logging.Logger.assertTrue(this.sendState.getState() == 0);
        com.lanrerex.integration.logging.EventTask.post(new ActivateEvent(portIds[this.index]));
        this.started = true;
        if (this.netUnblocked)
        {
            sendProvisioningMessage();
            advance();
        }
    }

    /**
     * Runs one receive step in priority order. It sends the oldest queued ack (state 5), else goes
     * idle (1) with no notification pending, else expires it (11), rejects it as too large (12),
     * fetches it (2) or defers it to event 327683 (13).
     */
    protected final void advance()
    {
        // Leaving a waiting state drops its timer. Statuses 400, 403 and 404 also save the config
        // store.
        if ((this.recvState.getState() == 3) || (this.recvState.getState() == 6))
        {
            EventManager.removeTimers(327682, this);
            int statusCode = this.recvTracker.getStatusCode();
            if (statusCode == 400 || statusCode == 403 || statusCode == 404)
                com.lanrerex.integration.config.ConfigStore.save();
        }
        if (this.ackQueue.hasPending())
        {
            this.recvState.setState(5);
            com.lanrerex.mms.OutboundRequest outboundRequest = new com.lanrerex.mms.OutboundRequest();
            outboundRequest.url = this.ackQueue.pendingUrl;
            outboundRequest.code = this.ackQueue.pendingCode;
            outboundRequest.flags = this.ackQueue.pendingMask;
            // The receive tracker's auth token is attached only while authRequired is set.
            if (this.authRequired)
                outboundRequest.extra = this.recvTracker.getAuthToken();
            com.lanrerex.integration.logging.EventTask.post(new NotifyEvent(portIds[this.index], this.ackQueue.pendingUrl));
            int result = this.transport.send(outboundRequest, portIds[this.index]);
            com.lanrerex.integration.logging.Logger.assertTrue(result == 0);
            if (result != 0)
                this.recvTracker.fail(result, 0, 4);
        }
        else if (!this.callback.hasPending())
            this.recvState.setState(1);
        else
        {
            // Expired and oversized notifications are acked with EXPIRED or 255 and dropped. A
            // zero-delay event 327682 then calls advance again, which sends that ack.
            if (com.lanrerex.core.Clock.now() > this.callback.expiry)
            {
                com.lanrerex.integration.logging.Logger.assertTrue(false);
                com.lanrerex.integration.logging.Logger.logWarning(26, "CM+DMM%d exp n-ind %s", portIds[this.index], this.callback.msgUrl);
                this.recvState.setState(11);
                this.ackQueue.enqueue(this.callback.notifyId, NotifyStatus.EXPIRED, this.callback.notifyTag);
                this.recvTracker.clear();
                this.callback.clearCurrent();
                this.notifier.queueEvent(327682, this, 0, 0);
            }
            else if (this.callback.size > this.sizeLimits.limit())
            {
                com.lanrerex.integration.logging.Logger.logError(26, "CM+DMM%d n-ind msg size %d", new Object[] { Integer.valueOf(portIds[this.index]), Integer.valueOf(this.callback.size) });
                this.recvState.setState(12);
                this.ackQueue.enqueue(this.callback.notifyId, 255, this.callback.notifyTag);
                this.recvTracker.clear();
                this.callback.clearCurrent();
                this.notifier.queueEvent(327682, this, 0, 0);
            }
            else if ((this.callback.size <= this.sizeLimits.capacity()) && (!this.sizeLimits.hasMore()))
            {
                this.recvState.setState(2);
                com.lanrerex.integration.logging.EventTask.post(new FetchEvent(portIds[this.index], this.callback.msgUrl));
                int result = this.transport.fetch(this.callback.msgUrl, portIds[this.index]);
                com.lanrerex.integration.logging.Logger.assertTrue(result == 0, "kMmsSuccess == Send_GetRequest");
                if (result != 0)
                    this.recvTracker.fail(result, 0, 2);
            }
            else
            {
                this.recvState.setState(13);
                this.notifier.queueEvent(327683, this, this.callback.size, 0);
            }
        }
    }

    /**
     * Discards every queued ack and pending notification. An in-flight ack is cancelled (state 8)
     * and an in-flight fetch acknowledged (state 7), with event 327682 queued so advance runs
     * afterwards. It then drops timers or events tied to the old state and returns to idle 1
     * unless the state is 7, 8 or 0.
     */
    @Override
    protected final void flushPending()
    {
        super.flushPending();
        while (this.ackQueue.hasPending())
        {
            // Only the head can be in flight, so the state change makes this cancel run once.
            if (this.recvState.getState() == 5)
            {
                this.transport.cancelRequest(this.ackQueue.pendingUrl, portIds[this.index]);
                this.recvState.setState(8);
                this.notifier.queueEvent(327682, this, 0, 0);
            }
            com.lanrerex.integration.logging.Logger.logWarning(26, "CM+DMM%d del ack %x %s", portIds[this.index], (byte) this.ackQueue.pendingMask, this.ackQueue.pendingUrl);
            this.ackQueue.removeHead();
        }
        while (this.callback.hasPending())
        {
            // As with acks, the state change limits the acknowledge to the in-flight notification.
            if (this.recvState.getState() == 2)
            {
                this.transport.acknowledge(this.callback.msgUrl, portIds[this.index]);
                this.recvState.setState(7);
                this.notifier.queueEvent(327682, this, 0, 0);
            }
            com.lanrerex.integration.logging.Logger.logWarning(26, "CM+DMM%d del n %d %x %s %s", portIds[this.index], this.callback.size, this.callback.expiry, this.callback.notifyTag, this.callback.msgUrl);
            this.callback.clearCurrent();
        }
        if ((this.recvState.getState() == 3) || (this.recvState.getState() == 6))
            EventManager.removeTimers(327682, this);
        // Events queued for states 11, 12 and 13 are removed so they cannot act on notifications
        // that are now cleared.
        if ((this.recvState.getState() == 11) || (this.recvState.getState() == 12))
            EventManager.removeEvents(327682, this);
        if (this.recvState.getState() == 13)
            EventManager.removeEvents(327683, this);
        if ((this.recvState.getState() != 7) && (this.recvState.getState() != 8) && (this.recvState.getState() != 0))
            this.recvState.setState(1);
    }
}
