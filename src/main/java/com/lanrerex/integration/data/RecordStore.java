package com.lanrerex.integration.data;

import com.lanrerex.integration.ByteArrayHolder;
import com.lanrerex.integration.ByteCodec;
import com.lanrerex.integration.IntHolder;
import com.lanrerex.integration.IntRef;
import com.lanrerex.integration.database.CmDatabase;

/**
 * Record sets by type, kept in CmDatabase's table: VttService's plans (25088) and VMS list
 * (25089), one codec per row.
 */
public final class RecordStore {
    private static RecordStore instance = null;

    public static RecordStore getInstance() {
        if (instance == null) {
            instance = new RecordStore();
        }
        return instance;
    }

    public int count(int type) {
        return CmDatabase.getInstance().getItemCount(type);
    }

    public void clear(int type) {
        CmDatabase.getInstance().deleteType(type);
    }

    /**
     * Fills the codecs with the rows of the type, in row order; false when a row can't be read.
     */
    public boolean write(int type, ByteCodec[] codecs) {
        CmDatabase db = CmDatabase.getInstance();
        for (int i = 0; i < codecs.length; i++) {
            IntHolder id = new IntHolder();
            ByteArrayHolder item = new ByteArrayHolder();
            try {
                if (!db.indexToId(type, i, id) || !db.readItem(type, id.value, item)) {
                    return false;
                }
                codecs[i].write(item.data);
            } catch (java.io.IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the codec's bytes as a new row; index comes back holding the row's id.
     */
    public boolean writeAt(int type, IntRef index, ByteCodec codec) {
        try {
            byte[] data = codec.read();
            IntHolder id = new IntHolder(index.value);
            boolean stored = data != null && CmDatabase.getInstance().addItem(type, id, data, data.length);
            index.value = id.value;
            return stored;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
