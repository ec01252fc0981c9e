/*
 * Base for journals whose entries live both in an EntryList of RecordQueue objects and as
 * JournalRecord items in the CmDatabase type chosen by handle. count must equal both the list size
 * and the database item count, and addEntry, removeEntry and initialize assert this after each
 * change. Subclasses set context, handle, slot and tag and then call initialize, which fetches the
 * settings, database and clock singletons and rebuilds the list from stored records.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.IntHolder;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.database.CmDatabase;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.core.Clock;

public class JournalBase {
   protected short count;
   protected short handle;
   protected boolean dirty;
   protected byte tag;
   protected int slot;
   protected DmService context;
   protected EntryList list;
   protected Clock clock;
   protected ConfigHost settings;
   protected CmDatabase slots;

   protected JournalBase() {
      this.clock = null;
      this.context = null;
      this.list = new EntryList(this);
      this.settings = null;
      this.slots = null;
   }

   private void releaseSlot(short index) {
      // count drops only when the delete succeeds, so callers compare count before and after to
      // detect failure.
      DebugLog.assertCondition(index < this.count);
      IntHolder id = new IntHolder();
      if(!this.slots.indexToId(this.handle, index, id)) {
         DebugLog.assertCondition(false);
      } else if(!this.slots.deleteItemById(this.handle, id.value)) {
         DebugLog.assertCondition(false);
      } else {
         --this.count;
      }
   }

   protected final int spaceFor(int available) {
      int free = 0;
      int used = 0;

      for(short index = 0; index < this.count; ++index) {
         RecordQueue queue = this.list.get(index);
         DebugLog.assertCondition(queue != null);
         DebugLog.assertCondition(queue.getCount() != 0);
         used += queue.getUsedSize() + queue.getTotalSize();
      }

      // The budget minus the used and total sizes of all queues. For example, 45000 available
      // against 46000 used logs an excess of 1000 and returns 0.
      if(available >= used) {
         free = available - used;
      } else {
         DebugLog.logError(26, "CM+DM%c%d ex file sp %d", new Object[]{Byte.valueOf(this.tag), Integer.valueOf(this.slot), Integer.valueOf(used - available)});
      }

      return free;
   }

   protected final short readSlot(short index, JournalRecord record) {
      DebugLog.assertCondition(index < this.count);
      IntHolder id = new IntHolder();
      short result;
      // Returns the database id as a short, or -1 when the lookup or load fails.
      if(!this.slots.indexToId(this.handle, index, id)) {
         DebugLog.assertCondition(false);
         result = -1;
      } else if(!this.slots.loadItemById(this.handle, id.value, record)) {
         DebugLog.assertCondition(false);
         result = -1;
      } else {
         result = (short)id.value;
      }

      return result;
   }

   protected final void removeEntry(short index) {
      // The list entry goes first and then the slot, so both shrink together and count again
      // equals both sizes.
      this.list.removeAt(index);
      this.releaseSlot(index);
      boolean storeMatches = true;
      boolean listMatches;
      if(this.count == this.list.getSize()) {
         listMatches = true;
      } else {
         listMatches = false;
      }

      DebugLog.assertCondition(listMatches);
      if(this.count != this.slots.getItemCount(this.handle)) {
         storeMatches = false;
      }

      DebugLog.assertCondition(storeMatches);
   }

   public final void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   protected final boolean addEntry(RecordQueue queue, JournalRecord record) {
      boolean added = false;
      boolean stored = false;
      IntHolder id = new IntHolder();
      // The slot is stored before the list entry, so a failed database write leaves the list
      // untouched and returns false.
      if(!this.slots.addRecord(this.handle, id, record)) {
         DebugLog.assertCondition(false);
      } else {
         ++this.count;
         stored = true;
      }

      if(stored) {
         this.list.add(queue);
         boolean consistent;
         if(this.count == this.list.getSize()) {
            consistent = true;
         } else {
            consistent = false;
         }

         DebugLog.assertCondition(consistent);
         if(this.count == this.slots.getItemCount(this.handle)) {
            consistent = true;
         } else {
            consistent = false;
         }

         DebugLog.assertCondition(consistent);
         added = true;
      }

      return added;
   }

   public final void feed(RecordQueue incoming) {
      // incoming is merged into the queues in order until it is drained. A queue emptied by a
      // merge is removed, and index steps back so the queue that shifted into its place is visited
      // next.
      for(short index = 0; index < this.count && incoming.getCount() != 0; ++index) {
         RecordQueue queue = this.list.get(index);
         DebugLog.assertCondition(queue != null);
         DebugLog.assertCondition(queue.getCount() != 0);
         queue.merge(incoming);
         if(queue.getCount() == 0) {
            this.removeEntry(index);
            --index;
         }
      }

   }

   protected final void writeSlot(short slotId, JournalRecord record) {
      if(!this.slots.writeRecordById(this.handle, slotId, record)) {
         DebugLog.assertCondition(false);
      }

   }

   public final int totalRemaining() {
      int total = 0;

      for(short index = 0; index < this.count; ++index) {
         RecordQueue queue = this.list.get(index);
         DebugLog.assertCondition(queue != null);
         DebugLog.assertCondition(queue.getCount() != 0);
         total += queue.getCount();
      }

      return total;
   }

   public final short getCount() {
      return this.count;
   }

   public final boolean isDirty() {
      return this.dirty;
   }

   protected final void initialize() {
      boolean storeMatches = true;
      this.settings = ConfigHost.getInstance();
      this.slots = CmDatabase.getInstance();
      this.clock = Clock.getInstance();
      DebugLog.assertCondition(this.context != null);
      // A nonzero reset setting for this slot wipes all stored records before loading.
      if(this.settings.getInt(this.slot + 5536, 0, 0) != 0) {
         DebugLog.logError(26, "CM+DM%c%d reset", new Object[]{Byte.valueOf(this.tag), Integer.valueOf(this.slot)});
         this.slots.deleteType(this.handle);
      }

      this.count = (short)this.slots.getItemCount(this.handle);
      this.dirty = false;
      short index = 0;

      while(index < this.count) {
         JournalRecord record = new JournalRecord(this);
         ObjectRef recordRef = new ObjectRef(record);
         this.readSlot(index, record);
         record = (JournalRecord)recordRef.value;
         // Records whose file ids are unknown or already claimed are dropped
         if(DmFileIdPool.isInUse(record.first) && !DmFileIdPool.isOwned(record.first) && (record.second == 0 || DmFileIdPool.isInUse(record.second) && !DmFileIdPool.isOwned(record.second))) {
            // Both ids are marked owned, so a later record naming the same file is dropped.
            DmFileIdPool.markOwned(record.first);
            if(record.second != 0) {
               DmFileIdPool.markOwned(record.second);
            }

            RecordQueue queue = new RecordQueue();
            queue.setSecondaryFromId(record.first);
            queue.setPrimaryFromId(record.second);
            queue.addFlags(record.total);
            this.context.getPending().loadData(queue);
            // A queue with no pending data is dropped. Releasing the slot shifts the next record
            // into this index, so index does not advance; if the release fails, count is cut to
            // index to end the loop.
            if(queue.getCount() == 0) {
               short before = this.count;
               this.releaseSlot(index);
               if(this.count == before) {
                  this.count = index;
                  break;
               }
               continue;
            }

            queue.loadHeader();
            this.list.add(queue);
            ++index;
            continue;
         }

         // As above, a rejected record is released in place, and a failed release truncates count.
         short before = this.count;
         this.releaseSlot(index);
         if(this.count == before) {
            this.count = index;
            break;
         }
      }

      boolean listMatches;
      if(this.count == this.list.getSize()) {
         listMatches = true;
      } else {
         listMatches = false;
      }

      DebugLog.assertCondition(listMatches);
      if(this.count != this.slots.getItemCount(this.handle)) {
         storeMatches = false;
      }

      DebugLog.assertCondition(storeMatches);
   }

   protected final int nextStamp() {
      int stamp = (int)Clock.now();
      // Stamps come from the clock but must exceed the last one stored under setting 5377, which
      // every journal shares. For example, a last value of 1000 and a clock of 1000 give 1001 and
      // log the clash. The result is saved as the new last stamp.
      int last = this.settings.getInt(5377, 0, 0);
      if(stamp <= last) {
         DebugLog.logError(26, "CM+DM%c%d gen uts %x %x", new Object[]{Byte.valueOf(this.tag), Integer.valueOf(this.slot), Integer.valueOf(last + 1), Integer.valueOf(stamp)});
         stamp = last + 1;
      }

      this.settings.setInt(5377, stamp);
      return stamp;
   }
}
