package com.lanrerex.dm;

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

/** Changes to a note on the phone reach the voicemail server over DM sync (queue M). */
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
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(CM_Service.class, started).create().startCommand(0, 1);
        CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
        run(() -> false, 1);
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

    private static void run(Check check, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !check.done(); i++) {
            CM_Service.postAction("com.lanrerex.app.vnotes.SERVICE_DOPROCESS");
            shadowOf(CM_Service.getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A note announced by the server, fetched into the inbox; returns its provider id. */
    private int receive(VoicemailServer.Note[] held) throws Exception {
        String notice = server.announce("9135550100", MDN, "hi", 131081, "#!AMR\nframes".getBytes(), "V");
        Bundle sms = new Bundle();
        sms.putString("sms_message_body", FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", notice));
        CM_Service.postActionWithExtras("com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", sms);
        held[0] = server.get(notice.split(",")[1]);
        int[] id = new int[1];
        run(() -> held[0].acknowledged && (id[0] = inboxId(held[0].key)) != 0, 10);
        return id[0];
    }

    private static int inboxId(String guid) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderUris.VNOTES_URI,
            null, "dir_id=3 AND guid='" + guid + "'", null, null);
        int id = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("_id")) : 0;
        c.close();
        return id;
    }

    @Test
    public void deletingANoteTellsTheServer() throws Exception {
        VoicemailServer.Note[] note = new VoicemailServer.Note[1];
        int id = receive(note);
        assertTrue(id != 0);
        VnoteUtils.deleteVnoteForDir(RuntimeEnvironment.getApplication(), id, 3);
        run(() -> note[0].deleted, 10);
        assertTrue(note[0].deleted);
    }
}
