package com.lanrerex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.mms.QueueIds;
import com.lanrerex.mms.content.MimeType;
import com.lanrerex.stub.voicemail.VoicemailServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import standin.ads.AdServerStandIn;
import standin.analytics.AnalyticsEndpoint;
import standin.rest.VttRestStandIn;
import standin.sms.FakeSmsServer;
import standin.upgrade.UpgradeServerStandIn;

/**
 * The start command: starts the stand-in servers from stubs/ on 127.0.0.1, runs the app under
 * Robolectric as Android starts it from the manifest, points it at the servers through its config,
 * starts its service, launches the launcher activity, prints the screen's view tree and writes a
 * screenshot PNG to the first argument or -Dstart.png (default target/start-screen.png).
 */
public final class StartApp {
    public static void main(String[] args) {
        System.setProperty("start.png", args.length > 0 ? args[0] : System.getProperty("start.png", "target/start-screen.png"));
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The app's service thread does not end by itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Run by the RobolectricTestRunner, which builds the application named in the manifest. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Run {
        @Test
        public void start() throws Exception {
            VoicemailServer voicemail = new VoicemailServer();
            VttRestStandIn rest = new VttRestStandIn();
            rest.start();
            FakeSmsServer sms = new FakeSmsServer();
            UpgradeServerStandIn upgrade = new UpgradeServerStandIn();
            AnalyticsEndpoint analytics = new AnalyticsEndpoint();
            AdServerStandIn ads = new AdServerStandIn();
            File analyticsConfig = new File("/sdcard/analytics.xml");
            boolean madeSdcard = false;
            try {
                Application app = RuntimeEnvironment.getApplication();
                System.out.println("application: " + app.getClass().getName());

                // The servers' addresses go into the app's config (cmconfigstring / cmconfigvalue).
                ConfigStore config = ConfigStore.getInstance();
                config.setString(4864, 0, voicemail.url());
                config.setString(6144, 0, rest.baseUrl());
                config.setString(1284, 0, upgrade.url());
                // the phone's MDN and NAI, which a provisioned phone has; without them the network stays blocked
                config.setString(0, 0, "9135550100");
                config.setString(1, 0, "9135550100@vnotes.example");
                // its MEID, which the upgrade check sends with the MDN
                config.setString(18, 0, "A0000012345678");
                config.setFlag(1028, 0, 1, false);
                config.setFlag(1029, 0, 0x7f000001, false);
                config.setFlag(1030, 0, sms.getPort(), false);
                // a device with room for notes (Robolectric's file system reports none)
                ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
                upgrade.publish(CM_App.getVersionName(), null, "", new byte[0]);
                System.setProperty("adlib.server", ads.url());
                // the analytics engine reads its endpoint from /sdcard/analytics.xml, a path on this machine
                madeSdcard = analyticsConfig.getParentFile().mkdirs();
                try (FileWriter out = new FileWriter(analyticsConfig)) {
                    out.write("<EnhancedReportingParameters><settings><value id=\"AnalyticsServerURL\">"
                        + analytics.url() + "</value></settings></EnhancedReportingParameters>\n");
                } catch (Exception e) {
                    System.out.println("analytics endpoint not configured: " + e);
                }
                System.out.println("stand-ins: voicemail " + voicemail.url() + ", REST " + rest.baseUrl()
                    + ", fake SMS 127.0.0.1:" + sms.getPort() + ", upgrade " + upgrade.url()
                    + ", analytics " + analytics.url() + ", ads " + ads.url());

                // Android would create the service that CM_App.onCreate asked for; here that is done
                // from the recorded intent; START_NOW (which the launcher posts too) starts it at once
                // instead of after 30 s.
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null) {
                    System.out.println("service: " + started.getComponent().getClassName() + " " + started.getAction());
                    Robolectric.buildService(CM_Service.class, started).create().startCommand(0, 1);
                    CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
                    idle();
                    System.out.println("service started: " + CM_Service.isServiceStarted());
                }

                // Two new notes: the voicemail stand-in keeps them and the fake-SMS server sends
                // their notices to the app's own SMS client, which fetches them as on a phone.
                for (int i = 0; i < 100 && sms.getMdn() == null; i++)
                    pause(100);
                System.out.println("fake SMS registered: " + sms.getMdn());
                if (sms.getMdn() != null) {
                    String[][] notes = { { "9135550111", "Call me back" }, { "9135550122", "Dinner at eight" } };
                    for (String[] note : notes) {
                        String notice = voicemail.announce(note[0], sms.getMdn(), note[1],
                            MimeType.getMimeCode("audio/amr"), amr(2), QueueIds.queueNames[0]);
                        System.out.println("announced " + notice + ": " + sms.announce("MMS", notice, "New voice note"));
                    }
                    for (int i = 0; i < 100 && !received(voicemail); i++)
                        pause(100);
                    for (VoicemailServer.Note note : voicemail.notes())
                        System.out.println("voicemail stand-in note " + note.key + " from " + note.from + " to " + note.to + " \"" + note.subject + "\" acknowledged: " + note.acknowledged);
                }

                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
                idle();
                System.out.println("launcher: " + activity.getClass().getName());
                Cursor rows = app.getContentResolver().query(ProviderUris.VNOTES_URI, null, null, null, null);
                while (rows != null && rows.moveToNext())
                    System.out.println("provider vnote " + rows.getString(rows.getColumnIndexOrThrow("_id")) + " dir "
                        + rows.getString(rows.getColumnIndexOrThrow("dir_id")) + " from "
                        + rows.getString(rows.getColumnIndexOrThrow("sender_mdn")) + " status "
                        + rows.getString(rows.getColumnIndexOrThrow("status")) + " is_deleted "
                        + rows.getString(rows.getColumnIndexOrThrow("is_deleted")));
                if (rows != null)
                    rows.close();
                ListView list = activity.findViewById(android.R.id.list);
                System.out.println("inbox list rows: " + (list.getAdapter() == null ? "no adapter" : list.getAdapter().getCount())
                    + ", height " + list.getHeight());
                View decor = activity.getWindow().getDecorView();
                print(decor, "");
                System.out.println("upgrade requests: "
                    + upgrade.requests() + ", ad requests: " + ads.requests().size());

                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                File png = new File(System.getProperty("start.png"));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
            } finally {
                analyticsConfig.delete();
                if (madeSdcard)
                    analyticsConfig.getParentFile().delete();
                System.clearProperty("adlib.server");
                ads.stop();
                analytics.stop();
                upgrade.stop();
                sms.close();
                rest.stop();
                voicemail.stop();
            }
        }

        private static boolean received(VoicemailServer voicemail) {
            for (VoicemailServer.Note note : voicemail.notes())
                if (!note.acknowledged)
                    return false;
            return true;
        }

        /** Waits while the app's threads work, running what they post to the loopers. */
        private static void pause(long millis) throws InterruptedException {
            Thread.sleep(millis);
            idle();
        }

        /** An AMR file of the given seconds of silent 12.2 kbit/s frames. */
        private static byte[] amr(int seconds) {
            byte[] data = new byte[6 + seconds * 50 * 32];
            System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
            for (int i = 6; i < data.length; i += 32)
                data[i] = 0x3C;
            return data;
        }

        /** Runs what is due on the main looper and on the service's message thread. */
        private static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
            if (CM_Service.getHandler() != null)
                shadowOf(CM_Service.getHandler().getLooper()).idle();
        }

        private static void print(View view, String indent) {
            String id = "";
            if (view.getId() != View.NO_ID) {
                try {
                    id = " id/" + view.getResources().getResourceEntryName(view.getId());
                } catch (Exception e) {
                    id = " id/" + view.getId();
                }
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String shown = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
            System.out.println(indent + view.getClass().getName() + id + text + " " + shown + " " + view.getWidth() + "x" + view.getHeight());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
