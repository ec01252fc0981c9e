/*
 * Keeps an ordered list of RecordQueue objects for a JournalBase, with a short counter that must
 * track the Vector's length. The owning journal keeps it in step with its database slots, so index
 * i here matches slot i there.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import java.util.Vector;

public final class EntryList {
   protected final short capacity;
   protected short size;
   protected Vector items;
   protected short limit;
   final JournalBase owner;

   public EntryList(JournalBase owner) {
      this.owner = owner;
      this.capacity = 8;
      this.items = new Vector(8);
      this.limit = 8;
      this.size = 0;
   }

   public final short getSize() {
      return this.size;
   }

   public final void add(RecordQueue queue) {
      DebugLog.assertCondition(queue != null);
      DebugLog.assertCondition(queue.getCount() != 0);
      // Inserts at index size and only then counts it, so the Vector and size grow together.
      Vector target = this.items;
      short position = this.size;
      this.size = (short)(position + 1);
      target.add(position, queue);
   }

   public final void removeAt(short index) {
      boolean valid = true;
      if(this.size == 0) {
         valid = false;
      }

      DebugLog.assertCondition(valid);
      if(index < this.size) {
         valid = true;
      } else {
         valid = false;
      }

      DebugLog.assertCondition(valid);
      DebugLog.assertCondition(this.items.elementAt(index) != null);
      this.items.remove(index);
      --this.size;
   }

   final RecordQueue get(short index) {
      RecordQueue queue = null;
      // An index at or past size yields null rather than an exception.
      if(index < this.size) {
         queue = (RecordQueue)this.items.elementAt(index);
      }

      return queue;
   }
}
