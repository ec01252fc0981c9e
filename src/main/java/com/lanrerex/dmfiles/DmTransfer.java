/*
 * Moves message sets into DM-named files, queues them as entries of the inherited sync store, and
 * then hands out their messages one at a time. start binds the service and mailbox and loads the
 * stored entries. processSession renames a set's files to freshly allocated DM names and appends
 * an entry keyed by those ids. nextRecord picks the next message and records it in cursor, which
 * readBatch and complete rely on, so nextRecord must succeed before either is called.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.integration.Counter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.h.ObjectHolder;
import com.lanrerex.integration.logging.Logger;

public final class DmTransfer extends SyncSessionBase {
    /**
     * Indexed by slot, so hasMore needs slot to be 0 to 2.
     */
    protected final int[] maxRecords = new int[]{3, 3, 0};
    /**
     * Indexed by slot in limit and capacity.
     */
    protected final int[] timeouts = new int[]{45000, 45000, 5000, 0};
    /**
     * Message last chosen by nextRecord: its set, its index in that set and the entry slot.
     */
    protected Cursor2 cursor = new Cursor2(this);
    protected FileOps fileAccess = null;

    /**
     * Removes the current message from its set and drops the whole entry once the set is empty.
     */
    public final void complete() {
        Logger.assertTrue(this.cursor.messages != null);
        this.cursor.messages.removeAt(this.cursor.index);
        if(this.cursor.messages.size() == 0) {
            this.removeEntryAt(this.cursor.slot);
        }

    }

    public final void start(DmService service, int mailbox) {
        this.fileAccess = FileOps.getInstance();
        this.handler = service;
        // The store id is the mailbox offset by 4112, so mailbox 1 gives 4113.
        this.storeId = (short)(mailbox + 4112);
        this.slot = mailbox;
        this.tag = 73;
        // The cursor is cleared before loading, so complete and readBatch fail their assertions
        // until nextRecord picks a message.
        this.cursor.messages = null;
        this.cursor.index = 0;
        this.cursor.slot = 0;
        super.load();
    }

    /**
     * Returns false for an empty set. Otherwise the set must name a secondary file; that file and,
     * if present, the primary file are renamed to newly allocated DM names, and the set is updated
     * to match before the entry is appended.
     */
    public final boolean processSession(MessageSet messages) {
        boolean success = false;
        if(messages.size() != 0) {
            String secondaryName = messages.getSecondaryName();
            if(secondaryName != null) {
                ObjectHolder secondaryHolder = new ObjectHolder((Object)null);
                short secondaryId = DmFileIds.allocate(secondaryHolder);
                Logger.assertTrue(secondaryId != 0);
                if(FileOps.rename(secondaryName, (String)secondaryHolder.value) != 0) {
                    Logger.assertTrue(false);
                } else {
                    messages.setSecondaryName((String)secondaryHolder.value);
                    String primaryName = messages.getPrimaryName();
                    short primaryId;
                    if(primaryName != null) {
                        ObjectHolder primaryHolder = new ObjectHolder((Object)null);
                        primaryId = DmFileIds.allocate(primaryHolder);
                        Logger.assertTrue(primaryId != 0);
                        if(FileOps.rename(primaryName, (String)primaryHolder.value) != 0) {
                            Logger.assertTrue(false);
                            return false;
                        }

                        messages.setPrimaryName((String)primaryHolder.value);
                        messages.load();
                    } else {
                        // Without a primary file the entry's parent key is 0, which no DM file
                        // uses.
                        primaryId = 0;
                    }

                    SyncEntryHeader header = new SyncEntryHeader(this);
                    // The entry is keyed by the secondary file's id and points to the primary's
                    // id, which ties the stored entry to both files.
                    header.key = secondaryId;
                    header.parentKey = primaryId;
                    header.timestamp = messages.getFlags();
                    header.sequence = this.nextTimestamp();
                    if(this.appendEntry(messages, header)) {
                        Logger.logDebug(26, "ReportSuccess called.");
                        Logger.assertTrue(this.recordCount != 0);
                        // The appended entry is the last record, and it is read back to notify the
                        // service.
                        int entryIndex = this.recordCount - 1;
                        Logger.assertTrue(this.entries.sPlaybackVisible.elementAt(entryIndex) != null);
                        Logger.assertTrue(((MessageSet)this.entries.sPlaybackVisible.elementAt(entryIndex)).size() != 0);

                        // For each of the four message types present in the new entry, asks the
                        // handler for that type's session.
                        for(int type = 0; type < 4; ++type) {
                            if(((MessageSet)this.entries.sPlaybackVisible.elementAt(entryIndex)).countOfType(type) != 0) {
                                this.handler.getSession(type);
                            }
                        }

                        success = true;
                    }
                }
            } else {
                Logger.assertTrue(false);
            }
        }

        return success;
    }

    /**
     * A zero-size message succeeds and leaves content unchanged. Otherwise it reads size bytes at
     * offset from the current set's primary file into a new array.
     */
    public final boolean readBatch(DmMessage item, ObjectHolder content) {
        boolean success = true;
        Logger.assertTrue(this.cursor.messages != null);
        Logger.assertTrue(item != null);
        if(item.size != 0) {
            short length = item.size;
            FileHolder fp = new FileHolder();
            int openResult = FileOps.open(this.cursor.messages.getPrimaryName(), fp);
            int readResult;
            if(openResult == 0) {
                readResult = FileOps.seek(fp, item.offset, 0);
                if(readResult == 0) {
                    byte[] tmpBuf = new byte[length];
                    Counter counter = new Counter();
                    counter.value = length;
                    readResult = FileOps.readAll(fp, tmpBuf, counter);
                    content.value = tmpBuf;
                }
            } else {
                readResult = 0;
            }

            // Close runs only after a successful open, because the first test short-circuits; a
            // failed open, seek, read or close clears content and returns false.
            if(openResult == 0 && FileOps.close(fp) == 0 && readResult == 0) {
                return success;
            }

            Logger.logError(26, "CM+DMI fail batch read", new Object[0]);
            content.value = null;
            success = false;
        }

        return success;
    }

    /**
     * Scans entries in order and, in the first entry with an eligible message, picks the lowest
     * priority value among messages whose type does not need a retry; ties go to the later index,
     * so priorities 2, 1, 1 select index 2.
     */
    public final boolean nextRecord(ObjectHolder item) {
        boolean found = true;
        short slot = 0;

        while(slot < this.recordCount) {
            MessageSet messages = this.entries.getMessages(slot);
            Logger.assertTrue(messages != null);
            int nextIdx = -1;
            int nextPri = 65535;

            for(int msgIndex = 0; msgIndex < messages.size(); ++msgIndex) {
                // item.value is overwritten while scanning, so after a false result it holds the
                // last message examined.
                item.value = messages.getEntry(msgIndex);
                if(((DmMessage)item.value).priority <= nextPri && !this.handler.needsRetry(((DmMessage)item.value).type)) {
                    nextPri = ((DmMessage)item.value).priority;
                    nextIdx = msgIndex;
                }
            }

            if(nextIdx == -1) {
                ++slot;
            } else {
                item.value = messages.getEntry(nextIdx);
                this.cursor.messages = messages;
                this.cursor.index = nextIdx;
                this.cursor.slot = slot;
                return found;
            }
        }

        found = false;
        return found;
    }

    public final boolean hasMore() {
        // True once recordCount reaches the Cursor2.clamp result for this slot, whose bound comes
        // from maxRecords.
        return this.recordCount >= (short)Cursor2.clamp(this.slot + 5504, 0, this.maxRecords[this.slot]);
    }

    public final int capacity() {
        // Passes availableBytes the same value that limit returns.
        return this.availableBytes(Cursor2.clamp(this.slot + 5440, 0, this.timeouts[this.slot]));
    }

    public final int limit() {
        return Cursor2.clamp(this.slot + 5440, 0, this.timeouts[this.slot]);
    }
}
