package com.lanrerex.integration.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.mms.VoicemailRig;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sms.FakeSmsServer;

/** C2DM push intents reach the app through the push library's receiver that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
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

    /** The push service, which holds the SEND permission, broadcasts intent; Android starts the service it is handed to. */
    private void push(Intent intent) {
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (new ComponentName(app, CM_SMSPushReceiver.class).equals(started.getComponent()))
                Robolectric.buildService(CM_SMSPushReceiver.class, started).create().startCommand(0, 1);
        }
    }

    @Test
    public void pushedNoticeBringsTheNoteIntoTheInbox() throws Exception {
        String notice = rig.server.announce("9135550100", VoicemailRig.MDN, "hi", 131081, "#!AMR\nframes".getBytes(), "V");
        String sms = FakeSmsServer.buildCmSms(VoicemailRig.MDN, "New voice note", "MMS", notice);
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", URLEncoder.encode(sms, "UTF-8")));
        String inbox = "dir_id=3 AND guid='" + notice.split(",")[1] + "'";
        VoicemailRig.run(() -> VoicemailRig.id(inbox) != 0, 10);
        assertTrue(VoicemailRig.id(inbox) != 0);
    }

    @Test
    public void registrationStoresTheIdInConfig() throws Exception {
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-7"));
        VoicemailRig.run(() -> "reg-7".equals(ConfigStore.getInstance().getString(1536, 0, "")), 10);
        assertEquals("reg-7", ConfigStore.getInstance().getString(1536, 0, ""));
    }
}
