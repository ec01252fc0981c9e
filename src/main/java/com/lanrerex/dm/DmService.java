/*
 * Runs the delivery service as a singleton: getInstance builds it and wires two batch queues, two
 * journals and two provisioners, one of each per index, plus four handler slots. sendPayload maps
 * a slot to a journal through slotMap, stores the record there and posts event 393218; handling
 * that event tells the provisioner at the same index to retry. Records waiting in a queue are
 * drained one per event 393217, each handling reposting the event, and state-0 records go to the
 * slot's handler. Per-queue reset requests arrive as commands through CommandRouter and are kept
 * as ConfigHost values.
 */
package com.lanrerex.dm;

import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.core.NetworkListener;
import com.lanrerex.runtime.NetworkManager;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.holders.ObjectRef;

import java.util.Objects;

public final class DmService extends DmBase implements EventListener, NetworkListener {
    /**
     * Created lazily by getInstance; clearInstance sets it back to null so the next call builds
     * and wires a new service.
     */
    private static DmService instance = null;
    protected PayloadHandler[] handlers;
    protected DmdParser pending;
    protected MessageEncoder events;
    /**
     * One flag per slot, set when sendPayload finds no room in the journal, and cleared for all
     * slots on event 52 when DmFileIdPool.dirty is set.
     */
    protected boolean[] resetPending;
    protected BatchSender[] queues;
    protected DmProvisioner[] cursors;
    protected Journal[] buffers;
    protected CommandRouter listener;
    protected NetworkManager timer;
    // Maps a handler slot to the index of the journal it writes to
    protected static final int[] slotMap = new int[]{0, 0, 0, 1, 2};
    /**
     * Set to the instance itself in getInstance, before timer registration; stop reaches the
     * provisioners through it.
     */
    protected DmService self;
    /**
     * Per slot, set when that slot's handler returns 1 from handlePayload.
     */
    protected boolean[] ready;
    protected SlotTable slots;
    protected ConfigHost modem;
    protected EventDispatcher bus;

    /**
     * Allocates four handler slots and two of each per-index object; modem, bus, slots and timer
     * stay null until getInstance assigns them, so a service built directly is not wired.
     */
    public DmService() {
        this.slots = null;
        this.handlers = new PayloadHandler[4];
        this.modem = null;
        this.bus = null;
        this.pending = new DmdParser();
        this.events = new MessageEncoder();
        this.queues = new BatchSender[2];
        this.cursors = new DmProvisioner[2];
        this.buffers = new Journal[2];
        this.listener = new CommandRouter(this);
        this.resetPending = new boolean[4];
        this.ready = new boolean[4];

        int index;
        for (index = 0; index < 2; ++index) {
            this.queues[index] = new BatchSender();
            this.buffers[index] = new Journal();
            this.cursors[index] = new DmProvisioner();
        }

    }

    public static DmService getInstance() {
        if (instance == null) {
            DebugLog.logDebug(26, "Creating CM_DmService instance");
            instance = new DmService();
            // Both tables hold one entry past the four valid slots, so each must have five
            // entries.
            DebugLog.assertCondition(4 == paths.length - 1);
            DebugLog.assertCondition(4 == slotMap.length - 1);
            instance.modem = ConfigHost.getInstance();
            instance.bus = EventDispatcher.getInstance();
            instance.slots = new SlotTable(instance);
            // The bus listener is added before the queue loop below posts any 393217 event.
            instance.bus.addListener(393216, instance);
            instance.pending.initialize();
            instance.events.open();
            instance.listener.attach(instance);
            instance.timer = NetworkManager.getInstance();
            instance.self = instance;
            instance.timer.register(instance, 6);
            // DmFileIdPool.scan runs before any queue, journal or provisioner is set up, and
            // reconcileOrphans only after all of them are.
            DmFileIdPool.scan();

            int index;
            for (index = 0; index < 2; ++index) {
                instance.queues[index].setup(instance, index);
                // A queue that comes up already holding records is marked dirty and gets an event
                // 393217, so draining starts without a new request.
                if (0 != instance.queues[index].getCount()) {
                    instance.queues[index].setDirty(true);
                    instance.bus.postEvent(393217, Integer.valueOf(index), 0, 0);
                }

                instance.buffers[index].open(instance, index);
                instance.cursors[index].bind(instance, index);
            }

            DmFileIdPool.reconcileOrphans();
        }

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final PayloadHandler getHandler(int slot) {
        return this.handlers[slot];
    }

    /**
     * Always fills slot 3; the assertion on 3 is fixed and does not depend on the handler.
     */
    public final void setHandler(PayloadHandler handler) {
        DebugLog.assertCondition(null != handler);
        DebugLog.assertCondition(isValidSlot(3));
        this.handlers[3] = handler;
    }

    /**
     * Builds a fresh RecordQueue naming both files, lets the parser load it, then feeds it to the
     * queue and journal at queueIndex. A request the queue does not accept has its item list
     * cleared; an accepted one posts event 393217 only if the queue was not already dirty, so a
     * queue already waiting for that event gets no second one.
     */
    public final void submitRequest(String secondaryPath, String primaryPath, int queueIndex) {
        DebugLog.assertCondition(null != secondaryPath);
        RecordQueue request = new RecordQueue();
        request.setSecondaryPath(secondaryPath);
        request.setPrimaryPath(primaryPath);
        this.pending.loadData(request);
        this.queues[queueIndex].feed(request);
        this.buffers[queueIndex].feed(request);
        if (!this.queues[queueIndex].sendMessage(request)) {
            request.clear();
        } else if (!this.queues[queueIndex].isDirty()) {
            this.queues[queueIndex].setDirty(true);
            this.bus.postEvent(393217, Integer.valueOf(queueIndex), 0, 0);
        }

    }

    /**
     * Returns true once the record and data are in the journal chosen by slotMap, and false when
     * they do not fit. Example: slot 3 maps to journal 1; a payload of length 100 needs 149 free
     * bytes there, so with 148 free it sets resetPending[3] and returns false.
     */
    public final boolean sendPayload(Payload payload, int slot) {
        boolean sent = false;
        DebugLog.assertCondition(null != payload.address);
        DebugLog.assertCondition('\0' != payload.address.charAt(0));
        DebugLog.assertCondition(payload.length <= '\uffff');
        DebugLog.assertCondition(isValidSlot(slot));
        RecordQueue queue = new RecordQueue();
        RecordEntry entry = new RecordEntry(Objects.requireNonNull(queue));
        entry.state = 0;
        entry.slot = slot;
        entry.address = payload.address;
        entry.priority = payload.priority;
        // The length is asserted to be at most 0xFFFF; the short holds its 16 bits, which readers
        // take back with & 0xFFFF.
        entry.length = (short) payload.length;
        entry.tag = 0;
        entry.options = 0;
        int journalIndex = slotMap[slot];
        DebugLog.assertCondition(journalIndex >= 0 && journalIndex < 2);
        DebugLog.assertCondition(this.buffers[journalIndex].getCount() < 3);
        if (payload.length + 49 > this.buffers[journalIndex].freeSpace()) {
            this.resetPending[slot] = true;
        } else {
            ObjectRef entryRef = new ObjectRef(entry);
            this.buffers[journalIndex].update(entryRef, payload.data);
            // A dirty journal already has an event 393218 outstanding; cancelling it before the
            // post below keeps one such event per journal queued.
            if (this.buffers[journalIndex].isDirty()) {
                EventDispatcher.cancelEvent(393218, Integer.valueOf(journalIndex));
            } else {
                this.buffers[journalIndex].setDirty(true);
            }

            this.bus.postEvent(393218, Integer.valueOf(journalIndex), 0, 0);
            sent = true;
        }

        return sent;
    }

    /**
     * Dispatches bus events: 52 for file-pool changes, 393217 to drain one queued record, 393218
     * and 393219 to make a provisioner retry; any other id returns at once.
     */
    @Override
    public final void handleEvent(int eventId, Object data, int arg1, int arg2) {
        boolean okFlag = true;
        switch (eventId) {
            // When DmFileIdPool.dirty is set, the flag is consumed, both provisioners resume and
            // every resetPending flag is cleared; the case then falls into default and returns.
            case 52:
                if (DmFileIdPool.dirty) {
                    DmFileIdPool.dirty = false;

                    int index;
                    for (index = 0; index < 2; ++index) {
                        this.cursors[index].resume();
                    }

                    for (index = 0; index < 4; ++index) {
                        if (this.resetPending[index]) {
                            this.resetPending[index] = false;
                        }
                    }
                }
            default:
                return;
            // Handles one record per event; clearing dirty first means an empty queue just returns
            // and leaves no event outstanding.
            case 393217:
                int batchIndex = (Integer) data;
                DebugLog.assertCondition(batchIndex >= 0 && batchIndex < 2);
                this.queues[batchIndex].setDirty(false);
                ObjectRef selectedRec = new ObjectRef(null);
                if (!this.queues[batchIndex].selectNext(selectedRec)) {
                    return;
                } else {
                    RecordEntry recEntry = (RecordEntry) selectedRec.value;
                    // Reposting before handling keeps the drain going one record per dispatch; the
                    // event is cancelled further down if the queue ends empty.
                    this.bus.postEvent(393217, Integer.valueOf(batchIndex), 0, 0);
                    DebugLog.assertCondition(null != recEntry);
                    DebugLog.assertCondition(isValidSlot(recEntry.slot));
                    DebugLog.assertCondition('\0' != recEntry.address.charAt(0));
                    int target = recEntry.slot;
                    if (null != this.handlers[target]) {
                        // Only state 0 is delivered to the handler; states 1 to 4 and any other
                        // state just call sendCurrent.
                        switch (recEntry.state) {
                            case 0:
                                Payload payloadMsg = new Payload();
                                payloadMsg.address = recEntry.address;
                                payloadMsg.priority = recEntry.priority;
                                // Undoes the short storage: a length of 40000 is stored as -25536
                                // and comes back as 40000.
                                payloadMsg.length = recEntry.length & 0xFFFF;
                                payloadMsg.data = null;
                                ObjectRef dataRef = new ObjectRef(null);
                                // Without readable data the record is passed to sendCurrent and
                                // not delivered.
                                if (!this.queues[batchIndex].readBatch(recEntry, dataRef)) {
                                    this.queues[batchIndex].sendCurrent();
                                    break;
                                } else {
                                    payloadMsg.data = (byte[]) dataRef.value;
                                    PayloadHandler handler = this.handlers[target];
                                    Byte.valueOf(recEntry.tag);
                                    // The flag byte is the upper nibble of options, e.g. options
                                    // 0x35 gives 3. Result 0 calls sendCurrent; 1 marks the slot
                                    // ready and skips sendCurrent; 2 calls sendCurrent and then
                                    // hands the same payload to sendPayload for this slot;
                                    // anything else asserts and calls sendCurrent.
                                    switch (handler.handlePayload(payloadMsg, Byte.valueOf((byte) ((recEntry.options & 240) >> 4)))) {
                                        case 0:
                                            this.queues[batchIndex].sendCurrent();
                                            break;
                                        case 1:
                                            this.ready[target] = true;
                                            break;
                                        case 2:
                                            this.queues[batchIndex].sendCurrent();
                                            this.sendPayload(payloadMsg, target);
                                            payloadMsg.address = null;
                                            break;
                                        default:
                                            DebugLog.assertCondition(false);
                                            this.queues[batchIndex].sendCurrent();
                                    }

                                    if (null != payloadMsg.data) {
                                        payloadMsg.data = null;
                                    }
                                    break;
                                }
                            case 1:
                            case 2:
                                Byte.valueOf(recEntry.tag);
                                Byte.valueOf((byte) ((recEntry.options & 240) >> 4));
                                this.queues[batchIndex].sendCurrent();
                                break;
                            case 3:
                                Byte.valueOf(recEntry.tag);
                                Byte.valueOf((byte) ((recEntry.options & 240) >> 4));
                                this.queues[batchIndex].sendCurrent();
                                break;
                            case 4:
                                Byte.valueOf(recEntry.tag);
                                Byte.valueOf((byte) ((recEntry.options & 240) >> 4));
                                this.queues[batchIndex].sendCurrent();
                                break;
                            default:
                                DebugLog.assertCondition(false);
                                this.queues[batchIndex].sendCurrent();
                        }

                        if (0 == this.queues[batchIndex].totalRemaining()) {
                            ;
                        }
                    } else {
                        // A record whose slot has no handler fails the assertion and is passed to
                        // sendCurrent.
                        DebugLog.assertCondition(false);
                        this.queues[batchIndex].sendCurrent();
                    }

                    // With records left the queue stays dirty for the reposted event; with none,
                    // that event is cancelled.
                    if (0 != this.queues[batchIndex].getCount()) {
                        this.queues[batchIndex].setDirty(true);
                    } else {
                        EventDispatcher.cancelEvent(393217, Integer.valueOf(batchIndex));
                    }

                    return;
                }
            // A journal event clears its dirty flag, asserts the journal is not empty, and asks
            // the provisioner at the same index to retry.
            case 393218:
                int journalIndex = (Integer) data;
                DebugLog.assertCondition(journalIndex >= 0 && journalIndex < 2);
                this.buffers[journalIndex].setDirty(false);
                DebugLog.assertCondition(0 != this.buffers[journalIndex].getCount() ? okFlag : false);
                this.cursors[journalIndex].retry();
                return;
            case 393219:
                int cursorIndex = (Integer) data;
                DebugLog.assertCondition(cursorIndex >= 0 && cursorIndex < 2 ? okFlag : false);
                this.cursors[cursorIndex].retry();
        }
    }

    // Commands are a queue digit followed by "70" (cancel reset) or "71" (schedule reset)
    protected final boolean handleCommand(String command) {
        boolean handled = false;
        int queueIndex;
        // The first character picks the queue: '6' and '9' give 0, '8' gives 1, anything else
        // returns false. An empty command throws StringIndexOutOfBoundsException here.
        switch (command.charAt(0)) {
            case '6':
                queueIndex = 0;
                break;
            case '8':
                queueIndex = 1;
                break;
            case '9':
                queueIndex = 0;
                break;
            default:
                return handled;
        }

        // Characters 1 and 2 choose the action; a command shorter than three characters matches
        // neither and returns false. Example: "871" sets ConfigHost key 5537 to 1 and returns
        // true.
        if (command.regionMatches(1, "70", 0, 2)) {
            DebugLog.logInfo(26, "q%d cancel reset", queueIndex);
            this.modem.clear(5536 + queueIndex);
            handled = true;
        } else if (command.regionMatches(1, "71", 0, 2)) {
            DebugLog.logInfo(26, "q%d will reset", queueIndex);
            this.modem.setInt(5536 + queueIndex, 1);
            handled = true;
        }

        return handled;
    }

    public final BatchSender getQueue(int index) {
        return this.queues[index];
    }

    /**
     * Clears ConfigHost keys 5536 and 5537, the reset values of queues 0 and 1.
     */
    public final void cancelResets() {
        for (int index = 0; index < 2; ++index) {
            this.modem.clear(5536 + index);
        }

    }

    public final Journal getBuffer(int index) {
        return this.buffers[index];
    }

    /**
     * Stops both provisioners and removes this service from the bus for 393216.
     */
    public final void finish() {
        for (int index = 0; index < 2; ++index) {
            this.cursors[index].stop();
        }

        EventDispatcher.removeListener(393216, this);
    }

    public final boolean isReady(int slot) {
        return this.ready[slot];
    }

    public final DmdParser getPending() {
        return this.pending;
    }

    public final MessageEncoder getEvents() {
        return this.events;
    }

    public final SlotTable getSlots() {
        return this.slots;
    }

    @Override
    public final void start() {
        this.timer.advance();
    }

    /**
     * Starts both provisioners through self, then advances the timer.
     */
    @Override
    public final void stop() {
        for (int index = 0; index < 2; ++index) {
            this.self.cursors[index].start();
        }

        this.timer.advance();
    }
}
