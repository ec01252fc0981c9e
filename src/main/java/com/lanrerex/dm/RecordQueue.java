/*
 * Keeps records sorted in a Vector by state, then slot path, then address, with per-slot counts
 * beside the total, and ties them to two files named by primaryPath and secondaryPath. search
 * gives either a match or the insertion point, and insert, insertAndStore and mergeRecords build
 * on it. Removing a record writes a 0xFF marker for it into the secondary file, or, when it is the
 * last one, deletes both files and returns their ids to DmFileIdPool. Among equal keys only
 * deliverable records, state 0 with options bit 0x10 set, count as duplicates, and priority
 * settles which one stays.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.holders.ObjectRef;

import java.util.Vector;

public final class RecordQueue {
    protected FileOperations fileAccess;
    protected int count;
    protected int totalSize;
    protected int usedSize;
    protected String primaryPath;
    protected String secondaryPath;
    protected Vector items;
    protected int[] counts;
    protected int flags;
    protected int limit;
    protected final int capacity;

    /**
     * Every queue starts with room for eight entries and one counter per slot, 0 to 3.
     */
    public RecordQueue() {
        this.capacity = 8;
        this.counts = new int[4];
        this.fileAccess = FileOperations.getInstance();
        this.items = new Vector(8);
        this.limit = 8;
        this.count = 0;
        this.flags = 0;
        this.primaryPath = null;
        this.secondaryPath = null;
        this.totalSize = 0;
        this.usedSize = 0;
    }

    public final void clear() {
        this.items = null;
    }

    // Binary search from the given lower bound; returns the match or the insertion point
    private int search(RecordEntry entry, ObjectRef found, int low) {
        // Example with keys A and C at 0 and 1, searching B from 0: mid 0 puts B after A, so low
        // and mid become 1; mid 1 puts B before C, so high drops to 0 and 1 is returned as the
        // insertion point. An empty queue returns 0.
        found.value = false;
        int high = this.count - 1;
        int mid = 0;

        while (low <= high) {
            // Shift binds looser than addition, so this is (low + high) / 2.
            mid = low + high >> 1;
            RecordEntry other = (RecordEntry) this.items.elementAt(mid);
            int order;
            if (entry.state != other.state) {
                order = entry.state - other.state;
            } else if (entry.slot != other.slot) {
                // Different slots order by their path strings, which for slots 0 to 3 is also
                // numeric order.
                order = DmBase.paths[entry.slot].compareTo(DmBase.paths[other.slot]);
            } else {
                order = entry.address.compareTo(other.address);
                // Same address: a non-deliverable entry sorts before its peer and is never
                // reported as found, so only two deliverable entries match.
                if (0 == order) {
                    if (!isDeliverable(entry)) {
                        order = -1;
                    } else if (!isDeliverable(other)) {
                        order = 1;
                    } else {
                        order = 0;
                    }
                }
            }

            if (0 < order) {
                ++mid;
                low = mid;
                continue;
            }

            if (0 <= order) {
                found.value = true;
                break;
            }

            high = mid - 1;
        }

        return mid;
    }

    /**
     * Resolves duplicates using deliverable source entries: when target's match has lower
     * priority, or equal priority with replaceOnTie set, the match leaves target unless target has
     * flag 2; otherwise the source entry leaves source unless source has flag 2. Example: target 5
     * against source 7 drops target's; 7 against 7 without replaceOnTie drops the source's.
     */
    private static void mergeRecords(RecordQueue source, RecordQueue target, boolean replaceOnTie) {
        boolean keepSource = (source.flags & 2) == 2;
        int index = 0;

        // The loop stops once the target is empty. The index stays put after a removal from
        // source, so the entry that slides into that position is examined next.
        while (index < source.count && 0 != target.count) {
            RecordEntry entry = source.get(index);
            if (isDeliverable(entry)) {
                ObjectRef found = new ObjectRef(false);
                int position = target.search(entry, found, 0);
                int outcome;
                if (!(Boolean) found.value) {
                    outcome = 0;
                } else {
                    RecordEntry existing = (RecordEntry) target.items.elementAt(position);
                    DebugLog.logInfo(26, "CM+DMT %x%c%x %d %d/%s", existing.priority, replaceOnTie ? '[' : ']', entry.priority, entry.state, entry.slot, entry.address);
                    if (existing.priority <= entry.priority && (existing.priority != entry.priority || replaceOnTie)) {
                        if ((target.flags & 2) != 2) {
                            target.removeAt(position);
                        }

                        outcome = 1;
                    } else {
                        outcome = -1;
                    }
                }

                if (outcome < 0 && !keepSource) {
                    source.removeAt(index);
                    continue;
                }
            }

            ++index;
        }

    }

    /**
     * When this is the last record both files are deleted instead of marking it; either way the
     * slot counter, count and Vector entry are then reduced. The slot is read from the Vector
     * before remove, so that order must stay.
     */
    public final void removeAt(int index) {
        DebugLog.assertCondition(0 <= index && index < this.count);
        if (1 == this.count) {
            this.persistSecondary();
            this.persistPrimary();
        } else {
            short recordId = ((RecordEntry) this.items.elementAt(index)).recordId;
            FileHolder file = new FileHolder();
            if (0 == FileOperations.openFile(this.secondaryPath, file)) {
                markDeleted(file, recordId);
                if (0 != FileOperations.closeFile(file)) {
                    DebugLog.assertCondition(false);
                }
            } else {
                DebugLog.assertCondition(false);
            }
        }

        DebugLog.assertCondition(0 <= index && index < this.count);
        DebugLog.assertCondition(0 < this.counts[((RecordEntry) this.items.elementAt(index)).slot]
                && this.counts[((RecordEntry) this.items.elementAt(index)).slot] <= this.count);
        --this.counts[((RecordEntry) this.items.elementAt(index)).slot];
        --this.count;
        this.items.remove(index);
    }

    /**
     * The smaller queue acts as source; a tie is kept in this queue in both branches, because
     * replaceOnTie is true only when this queue is the source. Equal counts take the second
     * branch.
     */
    public final void merge(RecordQueue other) {
        if (this.count < other.count) {
            mergeRecords(this, other, true);
        } else {
            mergeRecords(other, this, false);
        }

    }

    /**
     * Asserts the entry has no match; the position from search keeps the Vector sorted.
     */
    public final void insert(RecordEntry entry) {
        ObjectRef found = new ObjectRef(false);
        int position = this.search(entry, found, 0);
        DebugLog.assertCondition(!(Boolean) found.value);
        this.insertAt(entry, position);
    }

    /**
     * Each insertion raises both the total and the entry's slot counter.
     */
    private void insertAt(RecordEntry entry, int position) {
        DebugLog.assertCondition(0 <= position && position <= this.count);
        DebugLog.assertCondition(0 <= this.counts[entry.slot] && this.counts[entry.slot] <= this.count);
        this.items.add(position, entry);
        ++this.count;
        ++this.counts[entry.slot];
    }

    public final void setPrimaryPath(String path) {
        if (null == path) {
            this.primaryPath = null;
        } else {
            this.primaryPath = path;
        }

    }

    public final void setPrimaryFromId(short id) {
        this.primaryPath = DmFileIdPool.toFileName(id);
    }

    /**
     * On a duplicate, the entry with the lower priority is marked deleted in the file; the method
     * returns false only when the new entry loses, and a winning new entry replaces the existing
     * one in the list.
     */
    public final boolean insertAndStore(RecordEntry entry, FileHolder file) {
        ObjectRef found = new ObjectRef(false);
        int position = this.search(entry, found, 0);
        boolean stored;
        if (!(Boolean) found.value) {
            this.insertAt(entry, position);
            stored = true;
        } else {
            RecordEntry existing = (RecordEntry) this.items.elementAt(position);
            DebugLog.logInfo(26, "CM+DMT %x[%x %d %d/%s", existing.priority, entry.priority, entry.state, entry.slot, entry.address);
            // Only a strictly higher existing priority keeps the existing record; on equal
            // priority the new entry replaces it. A match shares its slot, so the two counter
            // updates cancel.
            if (existing.priority > entry.priority) {
                markDeleted(file, entry.recordId);
                stored = false;
            } else {
                markDeleted(file, existing.recordId);
                --this.counts[existing.slot];
                this.items.set(position, entry);
                ++this.counts[entry.slot];
                stored = true;
            }
        }

        return stored;
    }

    // Flags the record as deleted by writing 0xFF at its offset in the file
    public static void markDeleted(FileHolder file, short recordId) {
        // Example: recordId 10 places the single byte at offset 11; failures only raise the
        // assertion.
        byte[] marker = new byte[]{-1};
        IntegerHolder length = new IntegerHolder();
        length.value = marker.length;
        if (0 != FileOperations.seekFile(file, 1 + recordId, 0)
                || 0 != FileOperations.writeFileAll(file, marker, length)) {
            DebugLog.assertCondition(false);
        }

    }

    public final RecordEntry get(int index) {
        RecordEntry entry = null;
        // An out-of-range index asserts and returns null.
        if (0 <= index && index < this.count) {
            entry = (RecordEntry) this.items.elementAt(index);
        } else {
            DebugLog.assertCondition(false);
        }

        return entry;
    }

    public final void persistPrimary() {
        // Deletes the primary file and releases its id; a null or empty path does nothing, and a
        // failed delete keeps the id.
        if (null != this.primaryPath && 0 != this.primaryPath.length()) {
            int result = FileOperations.deleteFile(this.primaryPath);
            if (0 != result) {
                DebugLog.assertCondition(false);
            } else {
                DmFileIdPool.release(this.primaryPath);
            }
        }

    }

    private static boolean isDeliverable(RecordEntry entry) {
        // Upper nibble bit 0, i.e. options bit 0x10, together with state 0: options 0x10
        // qualifies, 0x20 does not.
        return 0 == entry.state && ((byte) ((entry.options & 240) >> 4) & 1) != 0;
    }

    public final void setSecondaryPath(String path) {
        if (null == path) {
            DebugLog.assertCondition(false);
            this.secondaryPath = null;
        } else {
            this.secondaryPath = path;
        }

    }

    public final void setSecondaryFromId(short id) {
        this.secondaryPath = DmFileIdPool.toFileName(id);
    }

    public final int getCounter(int slot) {
        return this.counts[slot];
    }

    public final void persistSecondary() {
        // Deletes and releases like persistPrimary, but a missing path is asserted against.
        if (null != this.secondaryPath && 0 != this.secondaryPath.length()) {
            int result = FileOperations.deleteFile(this.secondaryPath);
            if (0 != result) {
                DebugLog.assertCondition(false);
            } else {
                DmFileIdPool.release(this.secondaryPath);
            }
        } else {
            DebugLog.assertCondition(false);
        }

    }

    public final int getCount() {
        return this.count;
    }

    public final void setTotalSize(int size) {
        this.totalSize = size;
    }

    public final String getPrimaryPath() {
        return this.primaryPath;
    }

    public final void setUsedSize(int size) {
        this.usedSize = size;
    }

    public final String getSecondaryPath() {
        return this.secondaryPath;
    }

    public final void addFlags(int mask) {
        this.flags |= mask;
    }

    public final void loadHeader() {
        // Sets totalSize from the primary file's size; if open, size query or close fails it falls
        // back to 0, and after a failed open the close is skipped by short-circuiting. With no
        // primary path totalSize is expected to be 0 already.
        if (null != this.primaryPath && 0 != this.primaryPath.length()) {
            FileHolder file = new FileHolder();
            int openResult = FileOperations.openFile(this.primaryPath, file);
            int sizeResult;
            if (0 == openResult) {
                IntegerHolder size = new IntegerHolder();
                sizeResult = FileOperations.getFileSize(file, size);
                this.totalSize = size.value;
            } else {
                sizeResult = 0;
            }

            if (0 != openResult || 0 != FileOperations.closeFile(file) || 0 != sizeResult) {
                DebugLog.assertCondition(false);
                this.totalSize = 0;
            }
        } else {
            DebugLog.assertCondition(0 == this.totalSize);
        }

    }

    public final int getTotalSize() {
        return this.totalSize;
    }

    public final int getUsedSize() {
        return this.usedSize;
    }

    public final boolean isFlagged() {
        // Bit 0 is this flag; bit 1, value 2, shields records from removal during merges.
        return 1 == (this.flags & 1);
    }

    public final int getFlags() {
        return this.flags;
    }

    public final void clearFlag() {
        // Clears bit 0 only, since -2 has every bit set but the lowest.
        this.flags &= -2;
    }
}
