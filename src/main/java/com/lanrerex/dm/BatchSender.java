package com.lanrerex.dm;

import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.holders.ObjectRef;

/**
 * Collects queued entries into batches for sending on one slot.
 */
public final class BatchSender extends JournalBase {
  // the current message
  protected SendCursor cursor = new SendCursor(this);

  // default maximum number of messages in a batch, per slot
  protected final int[] maxEntries = {3, 3, 0};

  // default timeout, per slot
  protected final int[] timeouts = {45000, 45000, 5000, 0};

  protected FileOperations file = null;

  /**
   * Removes the entry the cursor points at; a queue left empty is dropped from the journal as a
   * whole.
   */
  public final void sendCurrent() {
    DebugLog.assertCondition(cursor.message != null);
    // delete the IO entry
    cursor.message.removeAt(cursor.index);

    if (cursor.message.getCount() == 0) {
      // remove the message
      removeEntry(cursor.slot);
    }
  }

  /**
   * Initialize a BatchSender to send on the slot in the context of the
   * given DM session user data
   */
  public final void setup(DmService context,
                          int slot) {
    file = FileOperations.getInstance();
    this.context = context;
    // The handle is the slot offset by 4112, so each slot gets its own handle.
    this.handle = (short) (slot + 4112);
    this.slot = slot;
    tag = 'I';

    // reset the cursor state
    cursor.message = null;
    cursor.index = 0;
    cursor.slot = 0;

    super.initialize();
  }

  /**
   * add an IO entry
   */
  public final boolean sendMessage(RecordQueue message) {

    boolean success;
    success = false;

    // nothing to send for an empty queue
    if (message.getCount() == 0) {
      // An empty queue is refused before any file is renamed or any id is taken.
      return false;
    }

    String name = message.getSecondaryPath();
    short secondaryId = 0;
    if (name == null) {
      DebugLog.assertCondition(false);
      return false;
    } else {
      // rename the store file

      ObjectRef newName = new ObjectRef(null);
      // The store file is moved to a freshly allocated DM name, so the pool tracks it; a failed
      // rename returns with that id still reserved.
      secondaryId = DmFileIdPool.allocateName(newName);
      String newFileName = (String) newName.value;
      DebugLog.assertCondition(secondaryId != 0);

      if (FileOperations.renameFile(name, newFileName) != 0) {
        DebugLog.assertCondition(false);
        return false;
      }

      // associate the file with the chosen name, so we can clean up on demand
      message.setSecondaryPath(newFileName);
    }

    // rename the primary data file too, if there is one
    name = message.getPrimaryPath();
    // Stays 0 when there is no primary file, and the journal record then holds 0 as its second id.
    short primaryId = 0;
    if (name != null) {
      ObjectRef newName = new ObjectRef(null);
      primaryId = DmFileIdPool.allocateName(newName);
      String newFileName = (String) (newName.value);

      DebugLog.assertCondition(primaryId != 0);

      if (FileOperations.renameFile(name, newFileName) != 0) {
        DebugLog.assertCondition(false);
        return success;
      }

      // associate the data with the chosen name
      message.setPrimaryPath(newFileName);
      // The header is reloaded after the primary file moves to its new name.
      message.loadHeader();
    }

    JournalRecord entry = new JournalRecord(this);
    entry.first = secondaryId;
    entry.second = primaryId;
    entry.total = message.getFlags();
    entry.moment = nextStamp();

    if (addEntry(message, entry)) {
      success = true;
      DebugLog.logDebug(26, "ReportSuccess called.");
      DebugLog.assertCondition(count != 0);
      DebugLog.assertCondition(list.items.elementAt((short) (count - 1)) != null);
      DebugLog.assertCondition(((RecordQueue) list.items.elementAt(
          (short) (count - 1))).getCount() != 0);
      for (int i = 0; i < 4; i++) {
        list.items.elementAt((short) (count - 1));
      }
    }
    return success;
  }

  /**
   * Read an IO entry's data from the queue's primary data file
   */
  public final boolean readBatch(RecordEntry rec,
                                 ObjectRef record) {
    int status;
    boolean success = true;

    DebugLog.assertCondition(cursor.message != null);
    DebugLog.assertCondition(rec != null);
    if (rec.length != 0) {
      int entryLength = rec.length & 0xFFFF;
      FileHolder handle = new FileHolder();

      // Open the file in the store directory containing the data.
      int openStatus = FileOperations.openFile(cursor.message.getPrimaryPath(), handle);

      // If we successfully opened the file, then position it to the correct
      // location and allocate a buffer to store the data in.
      if (openStatus == 0) {
        // rec.sequence is the byte offset of the entry's data in the primary file, and rec.length
        // is its size.
        status = FileOperations.seekFile(handle, rec.sequence, 0);
        if (status == 0) {
          byte[] buffer = new byte[entryLength];
          IntegerHolder bytesRead = new IntegerHolder();
          bytesRead.value = entryLength;
          status = FileOperations.readFully(handle, buffer, bytesRead);
          record.value = buffer;
        }
      } else {
        // A failed open is caught by openStatus in the check below, so status is simply cleared
        // here.
        status = 0;
      }

      // close an opened file; on any failure discard the data
      if (openStatus != 0 || FileOperations.closeFile(handle) != 0 || status != 0) {
        DebugLog.logError(26, "CM+DMI fail batch read", new Object[0]);
        record.value = null;
        success = false;
      }
    }

    return success;
  }

  // the next batchable entry and its queue
  public final boolean selectNext(ObjectRef selection) {
    short i;

    i = 0;
    while (i < count) {
      RecordQueue message = list.get(i);
      DebugLog.assertCondition(message != null);
      // pick the entry with the lowest record id whose slot is not ready;
      // on ties the later entry wins

      int topIndex = -1;
      // Using <= means that among entries with equal record ids the last one wins; entries on
      // ready slots are skipped.
      int topValue = 65535;

      for (int j = 0; j < message.getCount(); j++) {
        selection.value = message.get(j);
        if ((((RecordEntry) (selection.value)).recordId <= topValue) &&
            !context.isReady(((RecordEntry) (selection.value)).slot)) {
          topIndex = j;
          topValue = ((RecordEntry) (selection.value)).recordId;
        }
      }
      if (topIndex == -1) {
        i++;
        continue;
      } else {
        selection.value = message.get(topIndex);
        cursor.message = message;
        cursor.index = topIndex;
        // The cursor slot is the queue's index in the journal list, not the entry's slot.
        cursor.slot = i;
        return true;
      }
    }
    return false;
  }

  // configured value for this slot, with the per-slot default
  public final boolean isBatchFull() {
    // The config key is the slot offset by 5504, falling back to maxEntries; the batch is full
    // once count reaches it.
    return count >= (short) settings.getInt(slot + 5504, 0, maxEntries[slot]);
  }

  public final int computeSize() {
    // The timeout key is the slot offset by 5440, falling back to timeouts[slot].
    return spaceFor(settings.getInt(slot + 5440, 0, timeouts[slot]));
  }

  public final int getTimeout() {
    return settings.getInt(slot + 5440, 0, timeouts[slot]);
  }
}
