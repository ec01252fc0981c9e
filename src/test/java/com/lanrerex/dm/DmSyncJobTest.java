package com.lanrerex.dm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.mms.VoicemailRig;
import com.lanrerex.stub.voicemail.VoicemailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        String notice = rig.server.announce("9135550100", VoicemailRig.MDN, "hi", 131081, "#!AMR\nframes".getBytes(), "V");
        VoicemailRig.notice(notice);
        note[0] = rig.server.get(notice.split(",")[1]);
        String inbox = "dir_id=3 AND guid='" + note[0].key + "'";
        VoicemailRig.run(() -> VoicemailRig.id(inbox) != 0, 10);
        int id = VoicemailRig.id(inbox);
        assertTrue(id != 0);
        return id;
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
