package com.lanrerex.dm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.stub.voicemail.VoicemailServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import standin.sms.FakeSmsServer;

/** Changes made to a note on the phone reach the voicemail stand-in by the DM sync. */
@RunWith(RobolectricTestRunner.class)
public class DmSyncJobTest {
    private static final String MDN = "5551230000";
    private VoicemailServer server;
    private ServiceController<CM_Service> service;

    @Before
    public void provision() throws Exception {
        server = new VoicemailServer();
        ConfigHost.reset();
        ConfigStore.reset2();
        ConfigStore.getInstance().setString(4864, 0, server.url());
        ConfigStore.getInstance().setString(0, 0, MDN);
        ConfigStore.getInstance().setString(1, 0, MDN + "@vvm.carrier.example");
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
    }

    @After
    public void stop() throws InterruptedException {
        Looper looper = CM_Service.getHandler().getLooper();
        service.destroy();
        looper.getThread().join(10000);
        server.stop();
    }

    interface Check {
        boolean done();
    }

    /** Runs the engine as its wake-up alarm would, until check holds or the time is up. */
    private static void run(Check check, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !check.done(); i++) {
            CM_Service.postAction("com.lanrerex.app.vnotes.SERVICE_DOPROCESS");
            shadowOf(CM_Service.getHandler().getLooper()).idleFor(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Starts the engine and has it receive a note from the stand-in; returns its inbox id. */
    private int receive(VoicemailServer.Note[] note) throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(CM_Service.class, started).create().startCommand(0, 1);
        CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
        run(() -> false, 1);
        String notice = server.announce("9135550100", MDN, "hi", 131081, "#!AMR\nframes".getBytes(), "V");
        Bundle sms = new Bundle();
        sms.putString("sms_message_body", FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", notice));
        CM_Service.postActionWithExtras("com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", sms);
        note[0] = server.get(notice.split(",")[1]);
        String inbox = "dir_id=3 AND guid='" + note[0].key + "'";
        int[] id = {0};
        run(() -> {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(ProviderUris.VNOTES_URI, new String[] {"_id"}, inbox, null, null);
            id[0] = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
            return id[0] != 0;
        }, 10);
        assertTrue(id[0] != 0);
        return id[0];
    }

    @Test
    public void deletedInboxNoteIsReportedDeleted() throws Exception {
        VoicemailServer.Note[] note = new VoicemailServer.Note[1];
        int id = receive(note);
        assertTrue(VnoteUtils.deleteVnoteForDir(RuntimeEnvironment.getApplication(), id, 3));
        run(() -> note[0].deleted, 10);
        assertTrue(note[0].deleted);
    }

    @Test
    public void noteReadOnPlaybackIsReportedRead() throws Exception {
        VoicemailServer.Note[] note = new VoicemailServer.Note[1];
        int id = receive(note);
        long before = System.currentTimeMillis() / 1000;
        VnoteUtils.setReadWithId(RuntimeEnvironment.getApplication(), id, 3);
        run(() -> note[0].readTime != 0, 10);
        assertTrue(note[0].readTime >= before);
        assertFalse(note[0].deleted);
    }
}
