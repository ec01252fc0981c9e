/*
 * Keeps a slot's list of MessageSet entries aligned with header records in the record store under
 * storeId, with recordCount equal to both counts. Additions and removals pass through appendEntry,
 * removeEntryAt or deleteEntry, and each of these changes recordCount only when the store
 * operation succeeds. load() fetches the config, store and clock singletons the other methods
 * need, then rebuilds the list from the stored headers. List positions match record positions,
 * while loadEntry and storeEntry deal in record ids.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.integration.IntRef;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.h.ObjectHolder;
import com.lanrerex.integration.storage.RecordStore;
import com.lanrerex.core.Clock;

public class SyncSessionBase {
    protected short recordCount;
    protected DmService handler;
    protected int slot;
    protected short storeId;
    protected boolean ready;
    protected EntryList entries;
    protected ConfigStore cache;
    protected RecordStore index;
    protected byte tag;
    protected Clock clock;

    protected SyncSessionBase() {
        this.cache = null;
        this.index = null;
        this.clock = null;
        this.entries = new EntryList(this);
        this.handler = null;
    }

    /**
     * True only for 0 and 1.
     */
    public static boolean isValidState(int state) {
        return state >= 0 && state < 2;
    }

    /**
     * Maps position i to its record id and deletes that record, decrementing recordCount only on
     * success. load() detects a failed delete by the unchanged count.
     */
    private void deleteEntry(short i) {
        Logger.assertTrue(i < recordCount);

        IntRef x = new IntRef();
        if (!index.getRecordId(this.storeId, i, x)) {
            Logger.assertTrue(false);
        }
        else if (!index.deleteRecord(this.storeId, x.value)) {
            Logger.assertTrue(false);
        }
        else
            --this.recordCount;
    }

    /**
     * Reads the header at position i into hdr. Returns its record id cast to short, or -1 if the
     * lookup or the read fails.
     */
    protected final short loadEntry(short i, SyncEntryHeader hdr) {
        short ret = -1;
        Logger.assertTrue(i < this.recordCount);

        IntRef x = new IntRef();
        if (!index.getRecordId(this.storeId, i, x)) {
            Logger.assertTrue(false);
        }
        else if (!index.readRecord(this.storeId, x.value, hdr)) {
            Logger.assertTrue(false);
        }
        else
            ret = (short) x.value;
        return ret;
    }

    /**
     * The list item goes first, so both counts have dropped by the time the assertions compare
     * them.
     */
    protected final void removeEntryAt(short i) {
        entries.removeAt(i);
        deleteEntry(i);
        Logger.assertTrue(this.recordCount == entries.count());
        Logger.assertTrue(this.recordCount == index.getRecordCount(this.storeId));
    }

    public final void setReady(boolean flag) {
        this.ready = flag;
    }

    /**
     * Adds the header record first and adds the entry to the list only if that succeeded. A failed
     * store write leaves both unchanged and returns false.
     */
    protected final boolean appendEntry(MessageSet entry, SyncEntryHeader hdr) {
        boolean ret = false;
        boolean savedResult = true;
        IntRef x = new IntRef();
        if (!index.addRecord(this.storeId, x, hdr)) {
            Logger.assertTrue(false);
            savedResult = false;
        }
        else
            this.recordCount++;
        if (savedResult == true) {
            entries.add(entry);
            Logger.assertTrue(this.recordCount == entries.count());
            Logger.assertTrue(this.recordCount == index.getRecordCount(this.storeId));
            ret = true;
        }
        return ret;
    }

    /**
     * Counts each entry as extra flags plus data size and subtracts the total from nSpace. With
     * nSpace 1000 and entries 10+300 and 0+500, it returns 190. With nSpace 700, it logs the
     * 110-byte excess and returns 0.
     */
    protected final int availableBytes(int nSpace) {
        int ret = 0;
        int total = 0;
        int totalBytes = 0;
        for (short i = 0; i < recordCount; i++) {
            MessageSet entry = entries.get((short)i);
            Logger.assertTrue(entry != null);
            Logger.assertTrue(entry.size() != 0);
            totalBytes = entry.getExtraFlags();
            totalBytes += entry.getDataSize();
            total += totalBytes;
        }
        if (nSpace >= total) {
            ret = nSpace - total;
        }
        else {
            Logger.logError(26,
                            "CM+DM%c%d ex file sp %d",
                            new Object[] { Byte.valueOf(tag),
                                                        Integer.valueOf(slot),
                                                        Integer.valueOf(total - nSpace) });
        }
        return ret;
    }

    /**
     * Merges update into each entry in turn and stops once update's size is 0. An entry left empty
     * is removed, and the decrement before i++ keeps i in place so the entry that shifts into that
     * position is not skipped.
     */
    public final void applyUpdate(MessageSet update) {
        short i = 0;
        while (i < recordCount && update.size() != 0) {
            MessageSet entry = entries.get(i);
            Logger.assertTrue(entry != null);
            Logger.assertTrue(entry.size() != 0);

            entry.mergeFrom(update);
            if (entry.size() == 0) {
                removeEntryAt(i);
                i--;
            }
            i++;
        }
    }

    /**
     * index is a record id as returned by loadEntry, not a list position.
     */
    protected final void storeEntry(short index, SyncEntryHeader hdr) {
        boolean success = this.index.updateRecord(this.storeId, index, hdr);
        if (!success)
            Logger.assertTrue(false);
    }

    public final int totalSize() {
        int ret = 0;
        for (short i = 0; i < recordCount; i++) {
            MessageSet entry = entries.get((short)i);
            Logger.assertTrue(entry != null);
            Logger.assertTrue(entry.size() != 0);
            ret += entry.size();
        }
        return ret;
    }

    public final short getRecordCount() {
        return this.recordCount;
    }

    public final boolean isReady() {
        return this.ready;
    }

    protected final void load() {
        // reads back the stored entries, dropping those whose ids are
        // not allocated or already owned
        boolean updated = false;
        int resultCode = 0;

        this.cache = ConfigStore.getInstance();
        this.index = RecordStore.getInstance();
        this.clock = Clock.getInstance();

        Logger.assertTrue(handler != null);

        // A non-zero value at config key 5536 plus slot wipes the slot's stored records before
        // they are read.
        resultCode = this.cache.getInt((5536 + this.slot), 0, 0);
        if (resultCode != 0) {
            Logger.logError(26,
                            "CM+DM%c%d reset",
                            new Object[] { Byte.valueOf(tag),
                                                        Integer.valueOf(this.slot) });
            index.clear(this.storeId);
        }

        // find out how many records we have been keeping
        this.recordCount = (short) this.index.getRecordCount(this.storeId);
        // ready stays false after each load until setReady() sets it.
        ready = false;
        short i = 0;
        while (i < this.recordCount) {
            SyncEntryHeader hdr = new SyncEntryHeader(this);
            ObjectHolder holder = new ObjectHolder(hdr);
            loadEntry(i, hdr);
            hdr = (SyncEntryHeader) holder.value;
            // A header is kept only if its key is allocated and not yet owned, and its parentKey
            // is 0 or likewise allocated and unowned. Marking both ids owned makes any later
            // header that reuses them fail this test.
            if (DmFileIds.isAllocated(hdr.key) == true && DmFileIds.isOwned(hdr.key) != true
                    && (hdr.parentKey == 0 || (DmFileIds.isAllocated(hdr.parentKey) == true && DmFileIds.isOwned(hdr.parentKey) != true))) {
                // valid entry
                DmFileIds.markOwned(hdr.key);
                if (hdr.parentKey != 0)
                    DmFileIds.markOwned(hdr.parentKey);
                MessageSet ms = new MessageSet();
                ms.setSecondaryNameId(hdr.key);
                ms.setPrimaryNameId(hdr.parentKey);
                ms.addFlag(hdr.timestamp);
                // If the message log restores nothing into the set, its record is deleted instead
                // of listed.
                handler.getMessageLog().restore(ms);
                if (ms.size() == 0) {
                    short before = this.recordCount;
                    // i does not advance after a delete because the next record moves into
                    // position i. If the delete fails, recordCount is cut to i and the loop stops
                    // rather than retrying forever.
                    deleteEntry(i);
                    if (this.recordCount == before) {
                        this.recordCount = i;
                        break;
                    }
                } else {
                    ms.load();
                    entries.add(ms);
                    i++;
                }
            } else {
                short before = this.recordCount;
                deleteEntry(i);
                if (this.recordCount == before) {
                    this.recordCount = i;
                    break;
                }
            }
        }
        Logger.assertTrue(this.recordCount == entries.count());
        if (this.recordCount == index.getRecordCount(this.storeId))
            updated = true;
        Logger.assertTrue(updated == true);
    }

    /**
     * Returns the clock time as an int, but never less than one more than the last value stored at
     * config key 5377, and stores the result. With last 1000 and clock 998 it yields 1001.
     */
    protected final int nextTimestamp() {
        int now = (int)this.clock.currentTime();
        int last = this.cache.getInt(5377, 0, 0);
        if (now <= last) {
            // never hand out a timestamp that is not newer than the last one
            Logger.logError(26, "CM+DM%c%d gen uts %x %x",
                            new Object[] {Byte.valueOf(tag),
                                                        Integer.valueOf(slot),
                                                        Integer.valueOf(last + 1),
                                                        Integer.valueOf(now)});
            now = last + 1;
        }
        this.cache.setInt(5377, now);
        return now;
    }
}
