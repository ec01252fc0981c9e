/*
 * Mirrors the slot records of CmDatabase table 28672 in a Vector, loaded in database index order
 * so that Vector position and index match. The constructor first tops the table up to two records,
 * then loads every record; updateSlot writes a new status back through the index-to-id mapping,
 * and isSlotActive tests for status 1.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.IntHolder;
import com.lanrerex.integration.database.CmDatabase;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.util.Vector;

public final class SlotTable {
    protected CmDatabase store;
    Vector entries;
    final DmService owner;

    public SlotTable(DmService service) {
        this.owner = service;
        this.store = null;
        this.entries = new Vector();
        this.store = CmDatabase.getInstance();
        int itemCount = this.store.getItemCount(28672);
        IntHolder idHolder;
        SlotRecord record;
        // Make sure at least two slot records exist
        if (2 > itemCount) {
            // Example: an empty table gets two zero records, one with a single record gets one
            // more, and three or more get none.
            idHolder = new IntHolder(0);

            for (; 2 > itemCount; ++itemCount) {
                record = new SlotRecord(service);
                record.status = 0;
                record.version = 0;
                if (!this.store.addRecord(28672, idHolder, record)) {
                    DebugLog.assertCondition(false);
                }
            }
        }

        // Counted again so the records just added are loaded too.
        itemCount = this.store.getItemCount(28672);

        for (int index = 0; index < itemCount; ++index) {
            idHolder = new IntHolder(-1);
            if (!this.store.indexToId(28672, index, idHolder)) {
                DebugLog.assertCondition(false);
            }

            record = new SlotRecord(service);
            // A record that fails to load is kept with zeros so later positions still line up with
            // database indexes.
            if (!this.store.loadItemById(28672, idHolder.value, record)) {
                record.status = 0;
                record.version = 0;
                DebugLog.assertCondition(false);
            }

            this.entries.addElement(record);
        }

    }

    /**
     * An index past the loaded records only asserts; the database write uses the id found for that
     * index.
     */
    public final void updateSlot(int index, int status) {
        if (index >= this.entries.size()) {
            DebugLog.assertCondition(false);
        } else {
            SlotRecord record = (SlotRecord) this.entries.elementAt(index);
            record.status = status;
            IntHolder idHolder = new IntHolder(-1);
            if (!this.store.indexToId(28672, index, idHolder)) {
                DebugLog.assertCondition(false);
            } else if (!this.store.writeRecordById(28672, idHolder.value, record)) {
                DebugLog.assertCondition(false);
            }
        }

    }

    /**
     * An out-of-range slot counts as status 0 and so reports inactive.
     */
    public final boolean isSlotActive(int slotId) {
        int statusCode;
        if (slotId >= this.entries.size()) {
            DebugLog.assertCondition(false);
            statusCode = 0;
        } else {
            statusCode = ((SlotRecord) this.entries.elementAt(slotId)).status;
        }

        return 1 == statusCode;
    }
}
