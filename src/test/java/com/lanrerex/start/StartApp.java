package com.lanrerex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.config.ConfigStore;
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
                config.setString(0, 0, "9135550100");
                config.setFlag(1028, 0, 1, false);
                config.setFlag(1029, 0, 0x7f000001, false);
                config.setFlag(1030, 0, sms.getPort(), false);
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

                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
                idle();
                System.out.println("launcher: " + activity.getClass().getName());
                View decor = activity.getWindow().getDecorView();
                print(decor, "");
                System.out.println("fake SMS registered: " + sms.getMdn() + ", upgrade requests: "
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
            System.out.println(indent + view.getClass().getName() + id + text + " " + shown);
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
