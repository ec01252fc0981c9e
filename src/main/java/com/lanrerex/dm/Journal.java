/*
 * Manages a journal for one slot, where each entry pairs a RecordQueue with a secondary file and
 * an optional primary file, both named by ids from DmFileIdPool, plus a JournalRecord in the
 * database. open must run first, since it sets the handle and calls initialize, which loads
 * existing entries. update adds incoming data to the first flagged queue or starts a new entry.
 * loadRecord, isComplete and rewind work on the head entry: loadRecord caches file sizes in
 * checkpoint and cursor, and rewind resets them and drops the head.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.integration.holders.ShortRef;

public final class Journal extends JournalBase {
   protected final int[] thresholds = {45000, 45000, 5000, 0};
   protected int cursor;
   protected FileOperations store = null;
   protected int checkpoint;

   // Appends the entry's payload at the end of the queue's primary file, allocating that file when needed.
   private static boolean applyEntry(byte[] data, RecordQueue queue, ObjectRef entryRef, ShortRef newId) {
      // A zero-length entry touches no file and counts as success. When the queue has no primary
      // file yet, a fresh id is taken from DmFileIdPool, set on the queue and handed back through
      // newId so the caller can record it; newId stays 0 otherwise.
      boolean success = true;
      if(((RecordEntry)entryRef.value).length != 0) {
         int result = 0;
         String path = queue.getPrimaryPath();
         if(path == null) {
            newId.value = DmFileIdPool.nextFreeId();
            DebugLog.assertCondition(newId.value != 0);
            queue.setPrimaryFromId(newId.value);
            path = queue.getPrimaryPath();
         }

         FileHolder file = new FileHolder();
         int openResult = FileOperations.openFile(path, file);
         if(openResult == 0) {
            result = FileOperations.seekFile(file, 0, 1);
            if(result == 0) {
               // The file position after the seek becomes the entry's sequence, the offset where
               // its payload starts.
               IntegerHolder position = new IntegerHolder();
               position.value = ((RecordEntry)entryRef.value).sequence;
               result = FileOperations.getFilePosition(file, position);
               ((RecordEntry)entryRef.value).sequence = position.value;
            }

            if(result == 0) {
               // Masking reads the length as an unsigned 16-bit count, so a stored -1 means 65535
               // bytes. Total size is the start offset plus the bytes written: sequence 120 with
               // 30 bytes written gives 150.
               int length = ((RecordEntry)entryRef.value).length & 0xFFFF;
               IntegerHolder written = new IntegerHolder();
               written.value = length;
               result = FileOperations.writeFromStart(file, data, written);
               length = written.value;
               queue.setTotalSize(((RecordEntry)entryRef.value).sequence + length);
            }
         }

         // closeFile runs only when the open succeeded; an open, close or write failure asserts
         // and returns false.
         if(openResult != 0 || FileOperations.closeFile(file) != 0 || result != 0) {
            DebugLog.assertCondition(false);
            success = false;
         }
      }

      return success;
   }

   public final void rewind() {
      DebugLog.assertCondition(this.count != 0);
      DebugLog.assertCondition(this.list.items != null);
      DebugLog.assertCondition(!this.list.items.isEmpty());
      ((RecordQueue)this.list.items.elementAt(0)).persistPrimary();
      ((RecordQueue)this.list.items.elementAt(0)).persistSecondary();
      // The head's files are persisted before the entry is removed, and clearing cursor and
      // checkpoint makes the next loadRecord measure the new head's files afresh.
      this.cursor = 0;
      this.checkpoint = 0;
      this.removeEntry((short)0);
   }

   public final void open(DmService service, int slot) {
      this.store = FileOperations.getInstance();
      this.cursor = 0;
      this.checkpoint = 0;
      this.context = service;
      // Each slot gets its own database type, e.g. slot 2 uses handle 4130. settings and slots
      // stay null until initialize runs, so this call must come before any other.
      this.handle = (short)(slot + 4128);
      this.slot = slot;
      this.tag = 79;
      super.initialize();
   }

   public final void loadRecord(ObjectRef secondaryOut, ObjectRef primaryOut, ObjectRef checkpointOut, ObjectRef cursorOut, ObjectRef stampOut) {
      DebugLog.assertCondition(this.count != 0);
      RecordQueue queue = (RecordQueue)this.list.items.elementAt(0);
      DebugLog.assertCondition(queue != null);
      DebugLog.assertCondition(queue.getCount() != 0);
      // The head's flags are replaced by 2, and that value is written back to its database record
      // below.
      queue.clearFlag();
      queue.addFlags(2);
      secondaryOut.value = queue.getSecondaryPath();
      primaryOut.value = queue.getPrimaryPath();
      // A checkpoint of 0 means the sizes are not measured yet: the secondary file's size goes to
      // checkpoint and the primary's to cursor, or cursor becomes 0 when there is no primary path.
      // An empty secondary file leaves checkpoint at 0, so it is measured again next call.
      if(this.checkpoint == 0) {
         String secondaryPath = (String)secondaryOut.value;
         String primaryPath = (String)primaryOut.value;
         FileHolder file = new FileHolder();
         int openResult = FileOperations.openFile(secondaryPath, file);
         int sizeResult;
         if(openResult == 0) {
            IntegerHolder size = new IntegerHolder();
            size.value = this.checkpoint;
            sizeResult = FileOperations.getFileSize(file, size);
            this.checkpoint = size.value;
         } else {
            // If the secondary file cannot be opened, the check below still fails on openResult
            // and asserts.
            sizeResult = 0;
         }

         if(openResult == 0 && FileOperations.closeFile(file) == 0 && sizeResult == 0) {
            if(primaryPath != null && primaryPath.length() != 0) {
               int primaryOpenResult = FileOperations.openFile(primaryPath, file);
               if(primaryOpenResult == 0) {
                  IntegerHolder size = new IntegerHolder();
                  size.value = this.cursor;
                  sizeResult = FileOperations.getFileSize(file, size);
                  this.cursor = size.value;
               }

               if(primaryOpenResult != 0 || FileOperations.closeFile(file) != 0 || sizeResult != 0) {
                  DebugLog.assertCondition(false);
               }
            } else {
               this.cursor = 0;
            }
         } else {
            DebugLog.assertCondition(false);
         }
      }

      checkpointOut.value = this.checkpoint;
      cursorOut.value = this.cursor;
      // The head's stored record is read, given the queue's current flags and written back under
      // the same id; its moment is returned truncated to int.
      JournalRecord record = new JournalRecord(this);
      short slotId = this.readSlot((short)0, record);
      record.total = queue.getFlags();
      this.writeSlot(slotId, record);
      stampOut.value = (int)record.moment;
   }

   public final boolean update(ObjectRef entryRef, byte[] data) {
      boolean success = false;
      boolean notFound = true;
      RecordQueue queue = null;
      ShortRef index = new ShortRef();
      index.value = 0;

      // index is left at the flagged queue's position so the else branch can update that entry's
      // record.
      while(index.value < this.count) {
         queue = (RecordQueue)this.list.items.elementAt(index.value);
         DebugLog.assertCondition(queue != null);
         DebugLog.assertCondition(queue.getCount() != 0);
         if(queue.isFlagged()) {
            notFound = false;
            break;
         }

         index.value++;
      }

      // With no flagged queue, a new entry gets a fresh secondary id. Its record holds that id,
      // any primary id applyEntry allocated (0 if none), the flags and a stamp above the last one
      // stored. On any failure the queue is cleared and false is returned.
      if(notFound) {
         RecordQueue created = new RecordQueue();
         short fileId = DmFileIdPool.nextFreeId();
         DebugLog.assertCondition(fileId != 0);
         created.setSecondaryFromId(fileId);
         ShortRef primaryId = new ShortRef((byte)0);
         if(!applyEntry(data, created, entryRef, primaryId) || !this.context.getEvents().store(created, entryRef)) {
            created.clear();
            return success;
         }

         created.addFlags(1);
         JournalRecord record = new JournalRecord(this);
         record.first = fileId;
         record.second = primaryId.value;
         record.total = created.getFlags();
         record.moment = this.nextStamp();
         if(!this.addEntry(created, record)) {
            created.clear();
            return success;
         }
      } else {
         ShortRef primaryId = new ShortRef((byte)0);
         if(!applyEntry(data, queue, entryRef, primaryId) || !this.context.getEvents().store(queue, entryRef)) {
            return success;
         }

         // The record is rewritten only when applyEntry allocated a primary file for this queue.
         if(primaryId.value != 0) {
            JournalRecord record = new JournalRecord(this);
            short slotId = this.readSlot(index.value, record);
            record.second = primaryId.value;
            this.writeSlot(slotId, record);
         }
      }

      success = true;
      return success;
   }

   public final boolean isComplete() {
      DebugLog.assertCondition(this.count != 0);
      RecordQueue queue = (RecordQueue)this.list.items.elementAt(0);
      DebugLog.assertCondition(queue != null);
      DebugLog.assertCondition(queue.getCount() != 0);
      return queue.isFlagged();
   }

   public final void verify() {
      DebugLog.assertCondition(this.count != 0);
      DebugLog.assertCondition(this.list.items.elementAt(0) != null);
      DebugLog.assertCondition(((RecordQueue)this.list.items.elementAt(0)).count != 0);

      for(int counter = 0; counter < 4; ++counter) {
         this.list.items.elementAt(0);
      }

   }

   public final void reportTotals() {
      DebugLog.assertCondition(this.count != 0);
      DebugLog.assertCondition(this.list.items.elementAt(0) != null);
      DebugLog.assertCondition(((RecordQueue)this.list.items.elementAt(0)).getCount() != 0);

      // For each of the four counters with a nonzero head value, the sum over all later entries is
      // reported with it. For example, head 3 and later queues holding 2 and 5 give
      // onStateChanged(3, 7). Counters with no handler are skipped.
      for(int counter = 0; counter < 4; ++counter) {
         int headValue = ((RecordQueue)this.list.items.elementAt(0)).getCounter(counter);
         if(headValue != 0) {
            int restTotal = 0;

            for(short position = 1; position < this.count; ++position) {
               RecordQueue queue = (RecordQueue)this.list.items.elementAt(position);
               DebugLog.assertCondition(queue != null);
               DebugLog.assertCondition(queue.getCount() != 0);
               restTotal += queue.getCounter(counter);
            }

            PayloadHandler handler = this.context.getHandler(counter);
            if(handler != null) {
               handler.onStateChanged(headValue, restTotal);
            }
         }
      }

   }

   public final int freeSpace() {
      // The setting at key slot + 5472, read with thresholds[slot], is the budget passed to
      // spaceFor; slot must be 0 to 3 to index thresholds.
      return this.spaceFor(this.settings.getInt(this.slot + 5472, 0, this.thresholds[this.slot]));
   }
}
