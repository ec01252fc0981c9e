package com.lanrerex.vnotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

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

/** Server to phone: a DM edit from the voicemail stand-in, and the welcome note that completes activation. */
@RunWith(RobolectricTestRunner.class)
public class DmEditJobTest {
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

    /** Runs the engine as its wake-up alarm would, until check holds or the time is up. */
    private static void run(Check check, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !check.done(); i++) {
            CM_Service.postAction("com.lanrerex.app.vnotes.SERVICE_DOPROCESS");
            shadowOf(CM_Service.getHandler().getLooper()).idleFor(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void notice(String notice) throws Exception {
        Bundle sms = new Bundle();
        sms.putString("sms_message_body", FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", notice));
        CM_Service.postActionWithExtras("com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", sms);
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
        notice(note);
        run(() -> dir(key) == 3, 10);
        assertEquals(3, dir(key));
        run(() -> false, 1); // the app shows the new note before the server deletes it

        notice(server.delete(key));
        run(() -> dir(key) != 3, 10);
        assertEquals(6, dir(key));
    }

    @Test
    public void welcomeFlaggedNoteCompletesActivation() throws Exception {
        // the carrier's provisioning has left the device waiting for its welcome note
        ConfigHost.getInstance().setInt(12812, 1);
        String note = server.announce("9135550100", MDN, "Welcome", 131081, "#!AMR\nframes".getBytes(), "V");
        String key = note.split(",")[1];
        server.get(key).flags = 0x200;
        notice(note);
        run(() -> dir(key) == 3 && ConfigHost.getInstance().queryInt(12812, 0, 0) == 0, 10);
        assertEquals(3, dir(key));
        assertEquals(MDN, ConfigHost.getInstance().readValue(20737, 0, null));
        assertEquals(0, ConfigHost.getInstance().queryInt(12812, 0, 0));
    }
}
