package com.lanrerex.mms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.StatFs;

import com.lanrerex.app.vnotes.Notes;
import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.stub.voicemail.VoicemailServer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Voice notes to and from the voicemail stand-in, through the engine that the app starts. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailJobTest {
    private static final String MDN = VoicemailRig.MDN;
    private VoicemailRig rig;
    private VoicemailServer server;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void provision() throws Exception {
        rig = new VoicemailRig();
        server = rig.server;
    }

    @After
    public void stop() throws InterruptedException {
        rig.stop();
    }

    private void startEngine() throws InterruptedException {
        rig.start(() -> false, 1);
    }

    private int count(String where) {
        Cursor c = resolver.query(ProviderUris.VNOTES_URI, null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void announcedNoteArrivesInInboxWithItsAudio() throws Exception {
        startEngine();
        byte[] audio = "#!AMR\nframes".getBytes();
        String notice = server.announce("9135550100", MDN, "hi", 131081, audio, "V");
        VoicemailRig.notice(notice);
        VoicemailServer.Note note = server.get(notice.split(",")[1]);
        String inbox = "dir_id=3 AND guid='" + note.key + "'";
        VoicemailRig.run(() -> note.acknowledged && count(inbox) == 1, 10);
        assertTrue(note.acknowledged);

        Cursor c = resolver.query(ProviderUris.VNOTES_URI, null, inbox, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("9135550100", c.getString(c.getColumnIndexOrThrow("sender_mdn")));
        assertEquals("hi", c.getString(c.getColumnIndexOrThrow("subject")));
        long id = c.getLong(c.getColumnIndexOrThrow("_id"));
        c.close();
        c = resolver.query(ProviderUris.VNOTES_MIME_URI, null, "record_id=" + id, null, null);
        assertTrue(c.moveToFirst());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), c.getString(c.getColumnIndexOrThrow("filename_only")));
        c.close();
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void evrcNoteIsKeptAsQcpOf160SamplesABlock() throws Exception {
        startEngine();
        // the EVRC header and one full-rate frame (rate 4 and 22 data bytes)
        byte[] evrc = Arrays.copyOf("#!EVRC\n\u0004".getBytes(), 30);
        String notice = server.announce("9135550100", MDN, "hi", 131073, evrc, "V");
        VoicemailRig.notice(notice);
        String inbox = "dir_id=3 AND guid='" + notice.split(",")[1] + "'";
        VoicemailRig.run(() -> count(inbox) == 1, 10);
        Cursor c = resolver.query(ProviderUris.VNOTES_MIME_URI, null, "record_id=" + VoicemailRig.id(inbox), null, null);
        assertTrue(c.moveToFirst());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), c.getString(c.getColumnIndexOrThrow("filename_only")));
        c.close();
        byte[] qcp = Files.readAllBytes(file.toPath());
        // the fmt chunk's block size: 20 ms frames at 8000 samples a second
        assertEquals(160, (qcp[124] & 0xFF) | (qcp[125] & 0xFF) << 8);
    }

    @Test
    public void qcpNoteWithACorruptChunkLengthArrives() throws Exception {
        startEngine();
        // a chunk whose length reads -100 ahead of the data chunk
        byte[] qcp = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(20)
                .put("QLCMvrat".getBytes()).putInt(-100).put("data".getBytes()).putInt(0).array();
        String notice = server.announce("9135550100", MDN, "hi", 131084, qcp, "V");
        VoicemailRig.notice(notice);
        String inbox = "dir_id=3 AND guid='" + notice.split(",")[1] + "'";
        VoicemailRig.run(() -> count(inbox) == 1, 10);
        assertEquals(1, count(inbox));
    }

    @Test
    public void v2tPartSetsTheNoteTranscript() throws Exception {
        startEngine();
        String note = server.announce("9135550100", MDN, "hi", 131081, "#!AMR\nframes".getBytes(), "V");
        String key = note.split(",")[1];
        String v2t = "<V2T><guid>" + key + "</guid><transcription><transcriptionMessage><languageCode>en</languageCode>"
                + "<confidenceLevel>0.9</confidenceLevel><text>call me at noon</text></transcriptionMessage></transcription></V2T>";
        String notice = server.transcribe(key, v2t.getBytes("UTF-8"));
        VoicemailRig.notice(note);
        String inbox = "dir_id=3 AND guid='" + key + "'";
        VoicemailRig.run(() -> count(inbox) == 1, 10);
        VoicemailRig.notice(notice);
        VoicemailRig.run(() -> count(inbox + " AND txt_summary='call me at noon'") == 1, 10);
        assertEquals(1, count(inbox + " AND txt_summary='call me at noon'"));
    }

    @Test
    public void firstStartSendsTheActivationNoteFromTheOutbox() throws Exception {
        startEngine();
        VoicemailRig.run(() -> server.notes().size() > 0 && count("dir_id=1") == 0, 10);
        assertEquals(1, server.notes().size());
        VoicemailServer.Note sent = server.notes().get(0);
        assertEquals("activate@vvm.carrier.example", sent.to);
        assertEquals("This message activates the Visual Voicemail service.", new String(sent.data.get(0)));
        assertEquals(0, count("dir_id=1"));
    }

    @Test
    public void serverErrorLeavesTheNoteQueuedForRetry() throws Exception {
        server.failWith = 503;
        // the carrier's retry table for server errors: five retries after 1 s instead of 180 s,
        // then 7200 s (timed on the wall clock)
        ConfigHost.getInstance().setInt(12855, 1);
        // until the first refusal, which the app answers by warning that the note waits, so the
        // server recovers well within the five short retries however slow the loop turns are
        rig.start(() -> ShadowToast.shownToastCount() > 0, 10);
        assertEquals(0, server.notes().size());
        assertEquals(1, count("dir_id=1 AND recipient_emails='activate@vvm.carrier.example'"));
        server.failWith = 0;
        VoicemailRig.run(() -> server.notes().size() > 0 && count("dir_id=1") == 0, 20);
        assertEquals(1, server.notes().size());
        assertEquals(0, count("dir_id=1"));
    }

    /** A device's storage: what the app's files take of its capacity is not free (Robolectric's own stays fixed). */
    @Implements(StatFs.class)
    public static class Storage extends ShadowStatFs {
        static long capacity;

        static long used() {
            long used = 0;
            for (File f : RuntimeEnvironment.getApplication().getFilesDir().listFiles())
                used += f.length();
            return used;
        }

        @Implementation
        protected int getAvailableBlocks() {
            return (int) ((capacity - used()) / BLOCK_SIZE);
        }
    }

    @Test
    @Config(shadows = Storage.class)
    public void noteHeldForSpaceIsFetchedOnceANoteIsDeleted() throws Exception {
        // an old note in the deleted folder (the DM told of it) takes 256 KB; the rest of the room is under the
        // engine's cushion (1,319,200 bytes), so no note fits
        int old = (int) Notes.insert(6, "Old", "9135550100", 1, 0x200000, null, 11, "x".repeat(262144));
        Storage.capacity = Storage.used() + 1319200;
        startEngine();
        String first = server.announce("9135550100", MDN, "first", 131081, "#!AMR\nframes".getBytes(), "V");
        VoicemailRig.notice(first);
        VoicemailRig.run(() -> false, 3);
        String inbox = "dir_id=3 AND guid='" + first.split(",")[1] + "'";
        assertEquals(0, count(inbox));

        assertTrue(VnoteUtils.deleteVnoteForDir(RuntimeEnvironment.getApplication(), old, 6));
        VoicemailRig.run(() -> count(inbox) == 1, 10);
        assertEquals(1, count(inbox));
        String later = server.announce("9135550100", MDN, "later", 131081, "#!AMR\nframes".getBytes(), "V");
        VoicemailRig.notice(later);
        String laterInbox = "dir_id=3 AND guid='" + later.split(",")[1] + "'";
        VoicemailRig.run(() -> count(laterInbox) == 1, 10);
        assertEquals(1, count(laterInbox));
    }
}
