package com.lanrerex.dm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ActionMode;
import android.widget.ListView;

import com.lanrerex.app.vnotes.CM_VnoteInbox;
import com.lanrerex.app.vnotes.Notes;
import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.mms.VoicemailRig;
import com.lanrerex.stub.voicemail.VoicemailServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Changes made to a note on the phone reach the voicemail stand-in by the DM sync. */
@RunWith(RobolectricTestRunner.class)
public class DmSyncJobTest {
    private VoicemailRig rig;

    @Before
    public void provision() throws Exception {
        rig = new VoicemailRig();
    }

    @After
    public void stop() throws InterruptedException {
        rig.stop();
    }

    /** Starts the engine and has it receive a note from the stand-in; returns its inbox id. */
    private int receive(VoicemailServer.Note[] note) throws Exception {
        rig.start(() -> false, 1);
        return arrive(note);
    }

    /** Has the running engine receive one note from the stand-in per entry of note, last first; returns note[0]'s inbox id. */
    private int arrive(VoicemailServer.Note[] note) throws Exception {
        int id = 0;
        for (int i = note.length - 1; i >= 0; i--) {
            String notice = rig.server.announce("913555010" + i, VoicemailRig.MDN, "hi", 131081, "#!AMR\nframes".getBytes(), "V");
            VoicemailRig.notice(notice);
            note[i] = rig.server.get(notice.split(",")[1]);
            String inbox = "dir_id=3 AND guid='" + note[i].key + "'";
            VoicemailRig.run(() -> VoicemailRig.id(inbox) != 0, 10);
            id = VoicemailRig.id(inbox);
            assertTrue(id != 0);
        }
        return id;
    }

    /** The inbox list's row that shows the note, or -1. */
    private static int row(ListView list, VoicemailServer.Note note) {
        int id = VoicemailRig.id("guid='" + note.key + "'");
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void deletedInboxNoteIsReportedDeleted() throws Exception {
        VoicemailServer.Note[] note = new VoicemailServer.Note[1];
        int id = receive(note);
        assertTrue(VnoteUtils.deleteVnoteForDir(RuntimeEnvironment.getApplication(), id, 3));
        VoicemailRig.run(() -> note[0].deleted, 10);
        assertTrue(note[0].deleted);
    }

    @Test
    public void notesDeletedTogetherFromTheSelectionAreAllReportedDeleted() throws Exception {
        Notes.clear(); // an earlier test's notes are not this phone's
        rig.start(() -> false, 1);
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        // a screen coming up holds the engine for its first 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // two notes arrive while the inbox is open
        VoicemailServer.Note[] note = new VoicemailServer.Note[2];
        arrive(note);
        ListView list = inbox.getListView();
        VoicemailRig.run(() -> row(list, note[0]) >= 0 && row(list, note[1]) >= 0, 5);
        // checking both notes' rows opens the selection bar; its delete moves them to the deleted folder
        list.setItemChecked(row(list, note[0]), true);
        list.setItemChecked(row(list, note[1]), true);
        ActionMode selection = ReflectionHelpers.getField(inbox, "actionMode");
        selection.getMenu().performIdentifierAction(R.id.menu_cab_delete, 0);
        VoicemailRig.run(() -> note[0].deleted && note[1].deleted, 20);
        assertTrue(note[0].deleted);
        assertTrue(note[1].deleted);
    }

    @Test
    public void noteReadOnPlaybackIsReportedRead() throws Exception {
        VoicemailServer.Note[] note = new VoicemailServer.Note[1];
        int id = receive(note);
        long before = System.currentTimeMillis() / 1000;
        VnoteUtils.setReadWithId(RuntimeEnvironment.getApplication(), id, 3);
        VoicemailRig.run(() -> note[0].readTime != 0, 10);
        assertTrue(note[0].readTime >= before);
        assertFalse(note[0].deleted);
    }
}
