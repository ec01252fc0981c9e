package com.lanrerex.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.ListView;

import com.lanrerex.app.vnotes.CM_VnoteDeleteForm;
import com.lanrerex.app.vnotes.CM_VnoteInbox;
import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.mms.VoicemailRig;
import com.lanrerex.stub.voicemail.VoicemailServer;
import com.lanrerex.vnotes.VnoteSnapshot;

import java.util.concurrent.TimeUnit;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Changes made to a note on the phone reach the voicemail stand-in by the DM sync. */
@RunWith(RobolectricTestRunner.class)
public class DmSyncJobTest {
    private VoicemailRig rig;

    @Before
    public void provision() throws Exception {
        rig = new VoicemailRig();
        rig.start(() -> false, 1);
    }

    @After
    public void stop() throws InterruptedException {
        rig.stop();
    }

    /** Has the running engine receive one note from the stand-in per entry of note, last first; returns note[0]'s inbox id. */
    private int receive(VoicemailServer.Note[] note) throws Exception {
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
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        // a screen coming up holds the engine for its first 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // two notes arrive while the inbox is open
        VoicemailServer.Note[] note = new VoicemailServer.Note[2];
        receive(note);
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

    /** How many entries the manager's unread list holds for the note. */
    private static int held(int id) {
        int n = 0;
        for (Object unread : VnoteManager.getUnreadVnotes())
            n += ((VnoteSnapshot) unread).getRecordId() == id ? 1 : 0;
        return n;
    }

    @Test
    public void noteDeletedFromTheDeleteScreenAfterTwoArrivedLeavesTheOtherUnread() throws Exception {
        VoicemailServer.Note[] first = new VoicemailServer.Note[1], second = new VoicemailServer.Note[1];
        int one = receive(first), two = receive(second);
        // both are announced before the inbox opens (its restore adds the unread notes again)
        VoicemailRig.run(() -> held(one) > 0 && held(two) > 0, 10);
        // the inbox's menu opens the delete screen; its button deletes the checked note
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        shadowOf(inbox).clickMenuItem(R.id.menu_delete);
        Intent next = shadowOf(inbox).getNextStartedActivity();
        CM_VnoteDeleteForm form = Robolectric.buildActivity(CM_VnoteDeleteForm.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = form.getListView();
        for (int i = 0; i < list.getCount(); i++)
            list.setItemChecked(i, list.getItemIdAtPosition(i) == one);
        form.findViewById(R.id.deleteButton).performClick();
        // the delete runs behind its progress dialog; the screens hold the engine for 5 s once shown
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        VoicemailRig.run(() -> first[0].deleted, 10);
        assertTrue(first[0].deleted);
        assertFalse(second[0].deleted);
        assertTrue(VoicemailRig.id("dir_id=6 AND _id=" + one) != 0);
        assertNull(shadowOf(form).getDialogById(1));
        assertEquals(0, held(one));
        assertTrue(held(two) > 0);
        assertTrue(VoicemailRig.id("dir_id=3 AND (status & 2)=0 AND _id=" + two) != 0);
    }
}
