package com.lanrerex.vtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.lanrerex.app.vnotes.SubscriptionManager;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.core.EventManager;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.config.ConfigStore;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.rest.VttRestStandIn;

/**
 * Voice-to-text as the engine runs it: VttService started by the startup walk, its VttRestClient
 * sending through RestService to the REST stand-in that config 6144 points at.
 */
@RunWith(RobolectricTestRunner.class)
public class VttRestJobTest {
    private static final String MDN = "5551234567";
    private VttRestStandIn server;
    private VttService vtt;
    private ServiceController<CM_Service> service;

    @Before
    public void setUp() throws Exception {
        server = VttServer.start(MDN);
        service = Engine.start();
        vtt = VttService.getInstance();
        // the network comes up
        onLoop(() -> { EventManager.getInstance().queueEvent(12, null, 0, 1); return true; });
        // the startup walk enables the client and replays the stored data
        run(() -> vtt.serverClient.started && vtt.planList != null);
        onLoop(() -> { vtt.planList = null; return true; });
    }

    @After
    public void tearDown() throws InterruptedException {
        Engine.stop(service);
        server.stop();
        ConfigStore.reset2();
        ConfigHost.reset();
        // the subscriber preferences the app took from the replies
        ReflectionHelpers.setStaticField(SubscriptionManager.class, "subscription", null);
    }

    /** Runs the engine's event loop until done holds, read on the loop's own thread. */
    private static void run(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !onLoop(done); i++) {
            shadowOf(CM_Service.getHandler().getLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", onLoop(done));
    }

    private static boolean onLoop(Callable<Boolean> done) throws Exception {
        FutureTask<Boolean> check = new FutureTask<>(done);
        CM_Service.getHandler().post(check);
        return check.get(5, TimeUnit.SECONDS);
    }

    /** A subscription read from the server's reply: the stored one carries no expiration. */
    private boolean subscriptionAnswered() {
        return vtt.subscription != null && vtt.subscription.timestamp >= 0;
    }

    @Test
    public void testSetPaidSubscriberShowsActiveAndPreferencesRoundTrip() throws Exception {
        // held back until an active subscription is known
        server.setPaid(MDN, 12, System.currentTimeMillis() / 1000 + 3600);
        onLoop(() -> { vtt.serverClient.requestSubscriptionStatus(); return true; });
        run(this::subscriptionAnswered);
        assertEquals(1, vtt.subscription.statusCode);
        assertEquals(12, vtt.subscription.currentPlan.planCode);
        onLoop(() -> { vtt.applyConnectionInfo(prefs()); return true; });
        run(() -> "Ann".equals(server.subscriber(MDN).preferences.get("fromName")));
        onLoop(() -> { vtt.connectionInfo = null; vtt.serverClient.requestPreferences(); return true; });
        run(() -> vtt.connectionInfo != null);
        assertEquals(2, vtt.connectionInfo.typeCode);
        assertEquals("Ann", vtt.connectionInfo.value);
    }

    private static VttMailbox prefs() {
        VttMailbox m = new VttMailbox();
        m.typeCode = 2;
        m.value = "Ann";
        m.label = "a@b.example";
        return m;
    }

    @Test
    public void greetingPostsAsMultipartAndIsHeld() throws Exception {
        File greeting = new File(RuntimeEnvironment.getApplication().getFilesDir(), "GREETING.AMR");
        Files.write(greeting.toPath(), "#!AMR\nabc".getBytes("US-ASCII"));
        VnoteManager.sendPostGreetRequest(greeting.getPath(), 1);
        run(() -> server.subscriber(MDN).greeting != null);
        assertEquals("#!AMR\nabc", new String(server.subscriber(MDN).greeting, "US-ASCII"));
        assertEquals("greet", server.subscriber(MDN).greetingType);
        // once posted, the recording is deleted
        run(() -> !greeting.exists());
    }

    @Test
    public void missingGreetingFileLeavesLaterRequestsToRun() throws Exception {
        File greeting = new File(RuntimeEnvironment.getApplication().getFilesDir(), "GREETING.AMR");
        VnoteManager.sendPostGreetRequest(greeting.getPath(), 1);
        // queued behind the greeting that has nothing to send
        onLoop(() -> { vtt.subscription = null; vtt.serverClient.requestSubscriptionStatus(); return true; });
        run(this::subscriptionAnswered);
        assertEquals(null, server.subscriber(MDN).greeting);
    }

    @Test
    public void ratingUpdateLeavesLaterRequestsToRun() throws Exception {
        // a rating update at the head of the queue, a status request behind it
        onLoop(() -> {
            vtt.serverClient.operationQueue.createOperation(9);
            vtt.subscription = null;
            vtt.serverClient.requestSubscriptionStatus();
            return true;
        });
        run(this::subscriptionAnswered);
    }
}
