package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.holders.IntRef;
import com.lanrerex.vnotes.MessageFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The screens' glue: VnoteUtils over the provider, VnoteManager handing note changes to screens. */
@RunWith(RobolectricTestRunner.class)
public class GlueJobTest {
    private Context context;

    @Before
    public void setUp() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        // a delete cancels the notification timers that the start task sets up
        Notes.startTaskRun();
        Notes.clear();
    }

    @After
    public void tearDown() {
        Engine.forgetStart();
    }

    private static int inboxNote(String mdn) {
        return (int) Notes.insert(3, null, mdn, 1000L, null, null, 11, null);
    }

    private int dir(int id) {
        Cursor c = context.getContentResolver().query(VnotesUris.VNOTES_URI, new String[] {"dir_id"},
                "_id=" + id, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void aDraftIsSentOnlyFromDraftsAndCountedInTheOutbox() {
        // as the record form creates the draft when recording starts and sends it when done
        int draft = VnoteUtils.createVnote(context, "Me", "", "9135550111", "", "", new IntRef());
        assertTrue(VnoteUtils.saveMimeInfo(context, draft, VnoteUtils.buildFileName(draft, 18), 18, 0, 0));
        Cursor c = VnoteUtils.queryVnote(context, 0, draft, new String[] {"recipient_mdns", "dir_id"});
        assertTrue(c.moveToFirst());
        assertEquals("9135550111", c.getString(0));
        assertEquals(0, c.getInt(1));
        c.close();
        assertTrue(VnoteUtils.sendDraft(context, draft));
        assertEquals(1, dir(draft));
        assertEquals(1, VnoteUtils.countVnotesInDir(context, 1));
        // a note that is no draft is not sent again
        int received = inboxNote("9135550101");
        assertFalse(VnoteUtils.sendDraft(context, received));
        assertEquals(3, dir(received));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deletingNotesMovesThemToDeletedAndAMissingOneIsReported() {
        int one = inboxNote("9135550101"), two = inboxNote("9135550102"), three = inboxNote("9135550103");
        // as a folder screen loads its list
        assertEquals(3, VnoteUtils.getVnoteCount(context, 3, true));
        // the playback form deletes the open note; the delete form deletes the checked ones
        assertTrue(VnoteUtils.deleteVnoteForDir(context, one, 3));
        List<Integer> checked = new ArrayList<>();
        checked.add(two);
        checked.add(three);
        assertEquals(2, VnoteUtils.deleteVnotes(context, 3, checked));
        assertEquals(6, dir(one));
        assertEquals(6, dir(two));
        assertEquals(6, dir(three));
        assertFalse(VnoteUtils.deleteVnoteWithId(context, three + 100, 3, false));
        // the update the deletes post refreshes both folders' counts
        ShadowLooper.idleMainLooper();
        assertEquals(0, VnoteUtils.countVnotesInDir(context, 3));
        assertEquals(3, VnoteUtils.countVnotesInDir(context, 6));
    }

    @Test
    public void aNoteChangeFromTheEngineThreadReachesTheScreenListenersOnTheMainThread() throws Exception {
        int id = inboxNote("9135550101");
        VnoteUtils.getVnoteCount(context, 3, true);
        List<String> seen = new ArrayList<>();
        long main = Thread.currentThread().getId();
        MessageFilter first = (what, p1, p2, obj) -> {
            seen.add("first " + what + " " + p1 + " " + p2 + (Thread.currentThread().getId() == main));
            return true;
        };
        MessageFilter second = (what, p1, p2, obj) -> seen.add("second");
        VnoteManager.addListener(first);
        VnoteManager.addListener(first);
        VnoteManager.addListener(second);
        try {
            // the engine reports the removal of an inbox note from its own thread
            Thread engine = new Thread(() -> VnoteManager.getInstance().accept(101, 3, id, null));
            engine.start();
            engine.join();
            assertTrue(seen.isEmpty());
            ShadowLooper.idleMainLooper();
            // once, on the main thread; the first listener that takes it stops the rest
            assertEquals(List.of("first 101 3 " + id + "true"), seen);
        } finally {
            VnoteManager.removeListener(first);
            VnoteManager.removeListener(second);
        }
    }
}
