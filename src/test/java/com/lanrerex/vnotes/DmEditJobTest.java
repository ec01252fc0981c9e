package com.lanrerex.vnotes;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.mms.VoicemailRig;
import com.lanrerex.stub.voicemail.VoicemailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server to phone: a DM edit from the voicemail stand-in, and the welcome note that completes activation. */
@RunWith(RobolectricTestRunner.class)
public class DmEditJobTest {
    private static final String MDN = VoicemailRig.MDN;
    private VoicemailRig rig;
    private VoicemailServer server;

    @Before
    public void provision() throws Exception {
        rig = new VoicemailRig();
        server = rig.server;
        rig.start(() -> false, 1);
    }

    @After
    public void stop() throws InterruptedException {
        rig.stop();
    }

    /** The folder of the note with this guid, or -1. */
    private static int dir(String guid) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ProviderUris.VNOTES_URI, new String[] {"dir_id"}, "guid='" + guid + "'", null, null);
        int dir = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return dir;
    }

    @Test
    public void noteDeletedOnTheServerMovesToDeletedFolder() throws Exception {
        String note = server.announce("9135550100", MDN, "hi", 131081, "#!AMR\nframes".getBytes(), "V");
        String key = note.split(",")[1];
        VoicemailRig.notice(note);
        VoicemailRig.run(() -> dir(key) == 3, 10);
        assertEquals(3, dir(key));
        VoicemailRig.run(() -> false, 1); // the app shows the new note before the server deletes it

        VoicemailRig.notice(server.delete(key));
        VoicemailRig.run(() -> dir(key) != 3, 10);
        assertEquals(6, dir(key));
    }

    @Test
    public void welcomeFlaggedNoteCompletesActivation() throws Exception {
        // the carrier's provisioning has left the device waiting for its welcome note
        ConfigHost.getInstance().setInt(12812, 1);
        String note = server.announce("9135550100", MDN, "Welcome", 131081, "#!AMR\nframes".getBytes(), "V");
        String key = note.split(",")[1];
        server.get(key).flags = 0x200;
        VoicemailRig.notice(note);
        VoicemailRig.run(() -> dir(key) == 3 && ConfigHost.getInstance().queryInt(12812, 0, 0) == 0, 10);
        assertEquals(3, dir(key));
        assertEquals(MDN, ConfigHost.getInstance().readValue(20737, 0, null));
        assertEquals(0, ConfigHost.getInstance().queryInt(12812, 0, 0));
    }
}
