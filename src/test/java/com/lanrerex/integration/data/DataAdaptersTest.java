package com.lanrerex.integration.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrerex.integration.ByteCodec;
import com.lanrerex.integration.IntRef;
import com.lanrerex.integration.database.CmDatabase;
import com.lanrerex.integration.database.Database;
import com.lanrerex.integration.database.Values;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The data adapters over real SQLite: record sets in CmDatabase, tables through Database and its cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAdaptersTest {

    private static final class Text extends ByteCodec {
        String text;

        Text(String text) {
            this.text = text;
        }

        @Override
        public byte[] read() {
            return text.getBytes();
        }

        @Override
        public void write(byte[] data) {
            text = new String(data);
        }
    }

    @Before
    public void openInThisTestsApp() {
        // both hold the app of the test that opened them first
        ReflectionHelpers.setStaticField(CmDatabase.class, "instance", null);
        Database.appContext = null;
    }

    @Test
    public void recordSetsComeBackInRowOrderAndClearByType() {
        RecordStore store = RecordStore.getInstance();
        IntRef index = new IntRef(0);
        assertTrue(store.writeAt(25088, index, new Text("basic")));
        assertEquals(1, index.value);
        index = new IntRef(1);
        assertTrue(store.writeAt(25088, index, new Text("premium")));
        assertEquals(2, index.value);
        assertTrue(store.writeAt(25089, new IntRef(0), new Text("vms")));
        assertEquals(2, store.count(25088));

        Text[] plans = {new Text(""), new Text("")};
        assertTrue(store.write(25088, plans));
        assertEquals("basic", plans[0].text);
        assertEquals("premium", plans[1].text);
        assertFalse(store.write(25088, new Text[] {new Text(""), new Text(""), new Text("")}));

        store.clear(25088);
        assertEquals(0, store.count(25088));
        assertEquals(1, store.count(25089));
    }

    @Test
    public void tablesKeepRowsReadThroughTheCursorUntilClosed() {
        Database.initContext();
        Database db = Database.open("adapters.db");
        db.execSQL("create table t (_id integer primary key, name text not null, size integer)");
        RecordValues row = new RecordValues();
        row.put("name", "greeting");
        row.putLong("size", 5L);
        assertEquals(1L, db.insert("t", row));
        row.putLong("_id", 1L);
        assertEquals("a constraint violation answers 0", 0L, db.insert("t", new Values(row)));

        Values change = new Values();
        change.putLong("size", 7L);
        assertEquals(1, db.update("t", change, "_id=1"));
        RowCursor cursor = db.query("t", null, new String[] {"name", "size"}, "_id");
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("greeting", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals(7L, cursor.getLong(1));
        assertFalse(cursor.moveToNext());
        cursor.close();

        assertEquals("an empty where clause deletes every row", 1, db.delete("t", ""));
        db.close();
        assertEquals(0, db.update("t", change, null));
        assertNull(db.query("t", null, null, null));
    }

    @Test
    public void aPathOpensInItsNewDirectoriesAndNoContextOpensNothing() {
        assertNull(Database.open("adapters.db"));

        Database.initContext();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vnotes/ext");
        Database db = Database.open(dir.getPath() + File.separator + "notes.db");
        assertTrue(new File(dir, "notes.db").isFile());
        db.close();
    }
}
