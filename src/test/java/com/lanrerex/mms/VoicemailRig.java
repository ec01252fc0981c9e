package com.lanrerex.mms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.lanrerex.app.vnotes.Notes;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.connectivity.NetRequestRegistry;
import com.lanrerex.stub.voicemail.VoicemailServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.sms.FakeSmsServer;

/** A provisioned phone whose engine talks to the voicemail stand-in, as the voicemail tests run it. */
public final class VoicemailRig {
    public static final String MDN = "5551230000";
    public final VoicemailServer server = new VoicemailServer();
    private ServiceController<CM_Service> service;

    public interface Check {
        boolean done();
    }

    public VoicemailRig() throws IOException {
        ConfigHost.reset();
        ConfigStore.reset2();
        ConfigStore.getInstance().setString(4864, 0, server.url());
        ConfigStore.getInstance().setString(0, 0, MDN);
        ConfigStore.getInstance().setString(1, 0, MDN + "@vvm.carrier.example");
        // a new device: no notes that an earlier test's app left (the provider's database stays open)
        Notes.clear();
        // a device with room for notes (Robolectric's file system reports none)
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
    }

    /** Starts the engine as the app does, then runs it until check holds or the time is up. */
    public void start(Check check, int seconds) throws InterruptedException {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(CM_Service.class, started).create().startCommand(0, 1);
        CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
        run(check, seconds);
    }

    /** Runs the engine as its wake-up alarm would, until check holds or the time is up. */
    public static void run(Check check, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !check.done(); i++) {
            CM_Service.postAction("com.lanrerex.app.vnotes.SERVICE_DOPROCESS");
            shadowOf(CM_Service.getHandler().getLooper()).idleFor(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The notice SMS for a note the stand-in holds, as the carrier sends it. */
    public static void notice(String notice) throws Exception {
        Bundle sms = new Bundle();
        sms.putString("sms_message_body", FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", notice));
        CM_Service.postActionWithExtras("com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", sms);
    }

    /** The id of the first note that matches, or 0. */
    public static int id(String where) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ProviderUris.VNOTES_URI, new String[] {"_id"}, where, null, null);
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return id;
    }

    public void stop() throws InterruptedException {
        Looper looper = CM_Service.getHandler().getLooper();
        service.destroy();
        looper.getThread().join(10000);
        server.stop();
        // the network requests this app made (a screen's upgrade check) stay registered in the JVM, and the next
        // test's engine start would run them again ahead of its own
        ((Vector<?>) ReflectionHelpers.getStaticField(NetRequestRegistry.class, "requests")).clear();
    }
}
