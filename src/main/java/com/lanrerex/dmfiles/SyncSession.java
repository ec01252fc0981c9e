/*
 * Drives one slot's queue of message sets, each backed by a header in the record store. start()
 * binds the slot and loads the stored entries. writeRecord() appends an incoming chunk to the
 * first entry flagged 1, or creates a new flagged entry. readRecord(), isLocked(), flushSlots(),
 * reportCounts() and reset() all act on the entry at position 0, and reset() removes that entry.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.integration.Counter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.h.ObjectHolder;
import com.lanrerex.integration.h.ShortHolder;

public final class SyncSession extends SyncSessionBase {
    private static final int W_TIMEOUT = 45000;
    private static final int M_TIMEOUT = 5000;

    /**
     * writeOffset and readOffset are the sizes of the head entry's primary and secondary files.
     * readRecord() measures them only while readOffset is 0, so they stay cached until start() or
     * reset() zeroes them.
     */
    protected int writeOffset = 0;
    protected int readOffset = 0;
    /**
     * Indexed by slot in getFreeSpace(). With four values, slot must be 0 to 3 or that lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    protected final int[] timeouts = { W_TIMEOUT, W_TIMEOUT, M_TIMEOUT, 0 };
    protected FileOps fileStore = null;

    /**
     * Appends the chunk to the entry's primary file and sets the entry's data size to the new end.
     * An empty message skips all file work and succeeds. When the entry has no primary name yet,
     * it allocates a free id, names the entry from it and hands the id back through id.
     */
    private boolean prepareEntry(byte[] data, MessageSet entry, ObjectHolder msg,
            ShortHolder id) {
        boolean success = true;
        int openResult = 0;
        int seekResult = 0;
        if (((DmMessage) msg.value).length == 0) {
            return true;
        }

        String name = entry.getPrimaryName();
        if (name == null) {
            id.value = DmFileIds.findFreeId();
            Logger.assertTrue(id.value != 0);

            entry.setPrimaryNameId(id.value);
            name = entry.getPrimaryName();
        }

        // open the file associated with the entry
        FileHolder fh = new FileHolder();
        openResult = FileOps.open(name, fh);
        if (openResult == 0) {
            // The position reported after the seek becomes the message's offset. The data size is
            // that offset plus the bytes actually written: offset 120 with 40 bytes written gives
            // 160.
            seekResult = FileOps.seek(fh, 0, 1);
            if (seekResult == 0) {
                Counter iOffset = new Counter();
                iOffset.value = ((DmMessage) msg.value).offset;
                seekResult = FileOps.getPosition(fh, iOffset);
                ((DmMessage) msg.value).offset = iOffset.value;
            }
            if (seekResult == 0) {
                int size = ((DmMessage) msg.value).length;

                Counter len = new Counter();
                len.value = size;
                // writeChunk reports the byte count through len, and that reported count, not the
                // requested length, goes into the data size.
                seekResult = FileOps.writeChunk(fh, data, len);
                size = len.value;

                entry.setDataSize(((DmMessage) msg.value).offset + size);
            }
        }
        // Because of short-circuiting, close() runs only when open succeeded. A failing open,
        // close, seek or write fails the whole call.
        if (openResult != 0 || FileOps.close(fh) != 0 || seekResult != 0) {
            Logger.assertTrue(false);
            success = false;
        }
        return success;
    }

    /**
     * Requires at least one entry. Deletes both files of the head entry and zeroes the cached
     * sizes so the next head is measured afresh. Then removes the head's list item and its stored
     * record.
     */
    public final void reset() {
        Logger.assertTrue(recordCount != 0);
        // find the head of the list and delete it
        Logger.assertTrue(entries.sPlaybackVisible != null);
        Logger.assertTrue(!entries.sPlaybackVisible.isEmpty());

        MessageSet entry = (MessageSet) entries.sPlaybackVisible.elementAt((short) 0);
        entry.deletePrimary();
        entry.deleteSecondary();

        readOffset = writeOffset = 0;

        // remove entry
        removeEntryAt((short) 0);
    }

    public final void start(DmService handler, int slot) {
        fileStore = FileOps.getInstance();
        this.readOffset = 0;
        this.writeOffset = 0;
        this.handler = handler;
        // The record-store id is derived from the slot, so slot 2 gives 4130. load() must run last
        // because it uses handler, storeId, slot and tag.
        this.storeId = (short) (slot + 4128);
        this.slot = slot;
        this.tag = 79;
        super.load();
    }

    /**
     * Clears the head entry's commit flag, adds flag 2 and returns its secondary name as from and
     * its primary name as uid, along with the cached file sizes. It then writes the entry's
     * current flags into the stored header's timestamp field. nonce receives the low 32 bits of
     * the stored sequence.
     */
    public final void readRecord(ObjectHolder from, ObjectHolder uid,
            ObjectHolder rdOffset, ObjectHolder pOffset, ObjectHolder nonce) {
        int result;
        Logger.assertTrue(recordCount != 0);

        MessageSet entry = (MessageSet) entries.sPlaybackVisible.elementAt((short) 0);
        Logger.assertTrue(entry != null);
        Logger.assertTrue(entry.size() != 0);

        entry.clearCommitFlag();
        entry.addFlag(2);

        from.value = entry.getSecondaryName();
        uid.value = entry.getPrimaryName();

        // An empty secondary file leaves readOffset at 0, so the sizes are measured again on the
        // next call.
        if (this.readOffset == 0) {
            String fromPath = (String) from.value;
            String uidPath = (String) uid.value;

            FileHolder fh = new FileHolder();
            int openResult = FileOps.open(fromPath, fh);
            result = 0;
            if (openResult == 0) {
                Counter offsets = new Counter();

                offsets.value = this.readOffset;
                result = FileOps.getSize(fh, offsets);
                this.readOffset = offsets.value;
            }
            if (openResult != 0 || FileOps.close(fh) != 0 || result != 0) {
                Logger.assertTrue(false);
            } else if (uidPath == null || uidPath.length() == 0) {
                this.writeOffset = 0;
            } else {
                openResult = FileOps.open(uidPath, fh);
                if (openResult == 0) {
                    Counter offsets = new Counter();
                    offsets.value = this.writeOffset;
                    result = FileOps.getSize(fh, offsets);
                    this.writeOffset = offsets.value;
                }
                if (openResult != 0 || FileOps.close(fh) != 0 || result != 0) {
                    Logger.assertTrue(false);
                }
            }
        }

        rdOffset.value = this.readOffset;
        pOffset.value = this.writeOffset;

        SyncEntryHeader hdr = new SyncEntryHeader(this);
        // loadEntry returns the record id, not the position, and storeEntry expects that id.
        short entryIndex = loadEntry((short)0, hdr);
        hdr.timestamp = entry.getFlags();
        this.storeEntry(entryIndex, hdr);
        nonce.value = (int) hdr.sequence;
    }

    /**
     * Appends to the first entry flagged 1. If no entry has that flag, it creates an entry with a
     * fresh secondary id, flags it and stores a header whose sequence comes from nextTimestamp().
     * Returns false if the file write, the state-log append or the record append fails. Only the
     * new-entry path clears the entry on failure.
     */
    public final boolean writeRecord(ObjectHolder msg, byte[] chunk) {
        ShortHolder id;
        short firstWriteable = 0;
        MessageSet entry = null;
        for (int top = 0; top < recordCount; top++) {
            entry = ((MessageSet) entries.sPlaybackVisible.elementAt(top));
            Logger.assertTrue(entry != null);
            Logger.assertTrue(entry.size() != 0);

            if (entry.hasFlag(1) == true) {
                firstWriteable = (short) top;
                break;
            } else {
                // Resetting entry on each miss leaves it null when no entry matches, which selects
                // the new-entry branch below. With flag 1 only at position 1, firstWriteable is 1.
                entry = null;
            }
        }
        if (entry != null) {
            id = new ShortHolder();
            if (prepareEntry(chunk, entry, msg, id)) {
                if (handler.getStateLog().append(entry, msg)) {
                    // A non-zero id means prepareEntry just gave this entry a primary file. Its
                    // stored parentKey is updated so load() can restore it.
                    if (id.value != 0) {
                        SyncEntryHeader hdar = new SyncEntryHeader(this);
                        short index = loadEntry(firstWriteable, hdar);
                        hdar.parentKey = id.value;
                        storeEntry(index, hdar);
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            entry = new MessageSet();
            short nextFreeId = DmFileIds.findFreeId();
            Logger.assertTrue(nextFreeId != 0);
            entry.setSecondaryNameId(nextFreeId);

            id = new ShortHolder();
            if (prepareEntry(chunk, entry, msg, id)) {
                if (handler.getStateLog().append(entry, msg)) {
                    entry.addFlag(1);
                    SyncEntryHeader hdar = new SyncEntryHeader(this);
                    hdar.key = nextFreeId;
                    hdar.parentKey = id.value;
                    // The header's timestamp field carries the entry's flags, which load() feeds
                    // back through addFlag.
                    hdar.timestamp = entry.getFlags();
                    hdar.sequence = nextTimestamp();
                    if (appendEntry(entry, hdar) == false) {
                        entry.clear();
                        return false;
                    }
                } else {
                    entry.clear();
                    return false;
                }
            } else {
                entry.clear();
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether the head entry carries flag 1, the flag writeRecord() searches for.
     */
    public final boolean isLocked() {
        Logger.assertTrue(recordCount != 0);

        MessageSet entry = (MessageSet) entries.sPlaybackVisible.elementAt((short) 0);
        Logger.assertTrue(entry != null);
        Logger.assertTrue(entry.size() != 0);

        return entry.hasFlag(1);
    }

    /**
     * Calls handler.getSession(i) for each of the four types of which the head entry holds at
     * least one message.
     */
    public final void flushSlots() {
        Logger.assertTrue(recordCount != 0);
        Logger.assertTrue(this.entries.sPlaybackVisible.elementAt((short) 0) != null);
        Logger.assertTrue(((MessageSet) this.entries.sPlaybackVisible.elementAt((short) 0)).size != 0);

        for (int i = 0; i < 4; i++) {
            int count = ((MessageSet) this.entries.sPlaybackVisible.elementAt((short) 0))
            .countOfType(i);
            if (count != 0) {
                handler.getSession(i);
            }
        }
    }

    /**
     * For each type present in the head entry, gives that type's session the head's count and the
     * total of that type across all later entries. A head count of 3 with later counts 1 and 4
     * gives updateCounts(3, 5). Types absent from the head are skipped.
     */
    public final void reportCounts() {
        int worstCase = 0;

        Logger.assertTrue(recordCount != 0);
        Logger.assertTrue(this.entries.sPlaybackVisible.elementAt((short) 0) != null);
        Logger.assertTrue(((MessageSet) this.entries.sPlaybackVisible.elementAt((short) 0)).size() != 0);

        for (int i = 0; i < 4; i++) {
            short j;
            DmSession session;
            int aux = ((MessageSet) this.entries.sPlaybackVisible.elementAt((short) 0)).countOfType(i);
            if (aux == 0) {
                continue;
            }
            worstCase = 0;
            for (j = 1; j < recordCount; j++) {
                MessageSet entry = (MessageSet) entries.sPlaybackVisible.elementAt(j);
                Logger.assertTrue(entry != null);
                Logger.assertTrue(entry.size() != 0);
                worstCase += entry.countOfType(i);
            }
            session = handler.getSession(i);
            if (session != null) {
                session.updateCounts(aux, worstCase);
            }
        }
    }

    /**
     * Reads the slot's space value at config key 5472 plus slot, defaulting to 0, and subtracts
     * what the entries already occupy.
     */
    public final int getFreeSpace() {
        return availableBytes(cache.getInt(5472 + slot, 0, timeouts[slot]));
    }
}
