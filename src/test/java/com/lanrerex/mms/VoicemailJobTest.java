package com.lanrerex.mms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.stub.voicemail.VoicemailServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.sms.FakeSmsServer;

/** Voice notes to and from the voicemail stand-in, through the engine that the app starts. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailJobTest {
    private static final String MDN = "5551230000";
    private VoicemailServer server;
    private ServiceController<CM_Service> service;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void provision() throws Exception {
        server = new VoicemailServer();
        ConfigHost.reset();
        ConfigStore.reset2();
        ConfigStore.getInstance().setString(4864, 0, server.url());
        ConfigStore.getInstance().setString(0, 0, MDN);
        ConfigStore.getInstance().setString(1, 0, MDN + "@vvm.carrier.example");
        // a device with room for notes (Robolectric's file system reports none)
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
    }

    @After
    public void stop() throws InterruptedException {
        Looper looper = CM_Service.getHandler().getLooper();
        service.destroy();
        looper.getThread().join(10000);
        server.stop();
    }

    private void startEngine() throws InterruptedException {
        startEngine(() -> false, 1);
    }

    /** Starts the engine as the app does, then runs it until check holds or the time is up. */
    private void startEngine(Check check, int seconds) throws InterruptedException {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(CM_Service.class, started).create().startCommand(0, 1);
        CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
        run(check, seconds);
    }

    interface Check {
        boolean done();
    }

    /** Runs the engine as its wake-up alarm would, until check holds or the time is up. */
    private static void run(Check check, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !check.done(); i++) {
            CM_Service.postAction("com.lanrerex.app.vnotes.SERVICE_DOPROCESS");
            shadowOf(CM_Service.getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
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
        Bundle sms = new Bundle();
        sms.putString("sms_message_body", FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", notice));
        CM_Service.postActionWithExtras("com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", sms);
        VoicemailServer.Note note = server.get(notice.split(",")[1]);
        String inbox = "dir_id=3 AND guid='" + note.key + "'";
        run(() -> note.acknowledged && count(inbox) == 1, 10);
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
    public void v2tPartSetsTheNoteTranscript() throws Exception {
        startEngine();
        String note = server.announce("9135550100", MDN, "hi", 131081, "#!AMR\nframes".getBytes(), "V");
        String key = note.split(",")[1];
        String v2t = "<V2T><guid>" + key + "</guid><transcription><transcriptionMessage><languageCode>en</languageCode>"
                + "<confidenceLevel>0.9</confidenceLevel><text>call me at noon</text></transcriptionMessage></transcription></V2T>";
        String notice = server.transcribe(key, v2t.getBytes("UTF-8"));
        Bundle sms = new Bundle();
        sms.putString("sms_message_body", FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", note));
        CM_Service.postActionWithExtras("com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", sms);
        String inbox = "dir_id=3 AND guid='" + key + "'";
        run(() -> count(inbox) == 1, 10);
        sms.putString("sms_message_body", FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", notice));
        CM_Service.postActionWithExtras("com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", sms);
        run(() -> count(inbox + " AND txt_summary='call me at noon'") == 1, 10);
        assertEquals(1, count(inbox + " AND txt_summary='call me at noon'"));
    }

    @Test
    public void firstStartSendsTheActivationNoteFromTheOutbox() throws Exception {
        startEngine();
        run(() -> server.notes().size() > 0 && count("dir_id=1") == 0, 10);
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
        startEngine(() -> ShadowToast.shownToastCount() > 0, 10);
        assertEquals(0, server.notes().size());
        assertEquals(1, count("dir_id=1 AND recipient_emails='activate@vvm.carrier.example'"));
        server.failWith = 0;
        run(() -> server.notes().size() > 0 && count("dir_id=1") == 0, 20);
        assertEquals(1, server.notes().size());
        assertEquals(0, count("dir_id=1"));
    }
}
