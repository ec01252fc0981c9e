package com.dallenia.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.dallenia.analytics.AnalyticsManager;
import com.lanrerex.app.vnotes.CM_VnoteInbox;
import com.lanrerex.app.vnotes.Notes;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.connectivity.NetRequest;
import com.lanrerex.integration.connectivity.NetRequestRegistry;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.analytics.AnalyticsEndpoint;

/**
 * Events the screens log go through AnalyticsManager to the engine, are stored by Titan and
 * uploaded to the analytics endpoint stand-in, which the config file on storage points at.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {
    private static final File CONFIG = new File("/sdcard/analytics.xml");
    private AnalyticsEndpoint endpoint;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app started analytics before this test's config was on storage
        stopAnalytics();
        endpoint = new AnalyticsEndpoint();
        writeConfig(endpoint.url());
        setAnalytics("0");
    }

    private static void writeConfig(String serverUrl) throws Exception {
        CONFIG.getParentFile().mkdirs();
        FileWriter out = new FileWriter(CONFIG);
        out.write("<EnhancedReportingParameters><settings>\n"
            + "<value id=\"AnalyticsServerURL\">" + serverUrl + "</value>\n"
            + "<events>\n"
            + "<value id=\"inbox-on\" type=\"inbox-on\">300,304,305</value>\n"
            + "<value id=\"inbox-off\" type=\"inbox-off\">300,304,305</value>\n"
            + "</events></settings></EnhancedReportingParameters>\n");
        out.close();
    }

    @After
    public void tearDown() throws Exception {
        stopAnalytics();
        endpoint.stop();
        CONFIG.delete();
        Engine.forgetStart();
    }

    private static void stopAnalytics() throws InterruptedException {
        AnalyticsManager.stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        for (int i = 0; i < 100 && AnalyticsWorker.instance != null; i++)
            Thread.sleep(50);
    }

    // config 14349 "1" turns analytics off; the start call leaves the marker file to decide otherwise
    private void setAnalytics(String off) {
        ConfigStore.getInstance().setString(14349, 0, off, false);
        AnalyticsManager.setAnalyticsEnabled(app, false);
    }

    private void flush() {
        shadowOf(AnalyticsWorker.instance.workerThread.getLooper()).idle();
    }

    // what the network layer calls once the upload may run
    private void upload() throws InterruptedException {
        AnalyticsWorker worker = AnalyticsWorker.instance;
        worker.onStarted(0);
        flush();
        for (int i = 0; i < 100 && worker.uploadInProgress; i++)
            Thread.sleep(50);
        assertFalse(worker.uploadInProgress);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    // the engine's armed upload wakeup
    private ShadowAlarmManager.ScheduledAlarm wakeup() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if ("Intent.AnalyticsEngineScheduler.AlarmReceiver.WAKEUP".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                return alarm;
        return null;
    }

    private long stored() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AnalyticsConfig.getInstance().getDbName(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "events");
        } finally {
            db.close();
        }
    }

    // an inbox voicemail with its audio part, as the MMS engine stores one
    private static void note(int status) {
        Notes.insert(3, "Alice Archer", "9135550101", 1000L, status, null, 11, null);
    }

    @Test
    public void inboxEventsAreStoredAndAnUploadDeliversThem() throws Exception {
        Notes.clear();
        note(0);
        note(0);
        note(2);
        // the inbox opens; once the app has restored the unread notes, the user leaves it
        ActivityController<CM_VnoteInbox> inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup();
        ShadowLooper.idleMainLooper();
        inbox.pause();
        flush();
        assertEquals(2, stored());

        upload();
        List<JSONObject> events = endpoint.events();
        assertEquals(2, events.size());
        assertEquals("inbox-on", events.get(0).getString("name"));
        assertEquals("inbox-off", events.get(1).getString("name"));
        JSONObject off = events.get(1).getJSONArray("data").getJSONObject(0);
        assertEquals("inbox-off", off.getString("300"));
        assertEquals(2, off.getInt("304"));
        assertEquals(1, off.getInt("305"));
        assertEquals(0, stored());
    }

    @Test
    public void theServerAddressIsReadWhole() throws Exception {
        // an address with a query: its "&" is written "&amp;" in the XML
        stopAnalytics();
        writeConfig(endpoint.url() + "?app=vnotes&amp;key=k1");
        setAnalytics("0");
        AnalyticsManager.logInboxOn(AnalyticsManager.getSessionId(), "m1", 2, 1);
        flush();
        upload();
        assertEquals("[/events?app=vnotes&key=k1]", endpoint.targets().toString());
    }

    @Test
    public void withAnalyticsDisabledNothingIsStoredOrSent() throws Exception {
        setAnalytics("1");
        assertTrue(AnalyticsManager.isAnalyticsDisabled());
        AnalyticsManager.logInboxOn(AnalyticsManager.getSessionId(), "m1", 2, 1);
        flush();
        assertEquals(0, stored());
        upload();
        assertTrue(endpoint.events().isEmpty());
    }

    @Test
    public void aFailedUploadKeepsTheEvents() throws Exception {
        AnalyticsManager.logInboxOn(AnalyticsManager.getSessionId(), "m1", 2, 1);
        flush();
        endpoint.stop();
        upload();
        assertEquals(1, stored());
    }

    @Test
    public void aSuccessfulUploadAfterAFailedOneKeepsTheRegularWakeup() throws Exception {
        AnalyticsManager.logInboxOn(AnalyticsManager.getSessionId(), "m1", 2, 1);
        flush();
        int port = new URL(endpoint.url()).getPort();
        // the endpoint is down: the upload fails and arms its retry wakeup
        endpoint.stop();
        upload();
        // the endpoint is back and the next upload delivers the event
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/events", endpoint);
        server.start();
        try {
            upload();
        } finally {
            server.stop(0);
        }
        assertEquals(1, endpoint.events().size());
        // the failed upload's retry wakeup is gone: the next is the configured interval away
        assertEquals(43200 * 1000L, wakeup().triggerAtTime - SystemClock.elapsedRealtime());
    }

    @Test
    public void stoppingWhileTheUploadWaitsForTheNetworkReleasesTheWakeLock() throws Exception {
        AnalyticsManager.logInboxOn(AnalyticsManager.getSessionId(), "m1", 2, 1);
        flush();
        // with emergency service only, the upload wakeup's network request waits
        ServiceState emergency = new ServiceState();
        emergency.setState(ServiceState.STATE_EMERGENCY_ONLY);
        shadowOf(app.getSystemService(TelephonyManager.class)).setServiceState(emergency);
        ServiceController<CM_Service> service = Engine.start();
        alarms().fireAlarm(wakeup());
        ShadowLooper.idleMainLooper();
        flush();
        NetRequest request = AnalyticsWorker.instance.pendingRequest;
        PowerManager.WakeLock lock = AnalyticsWorker.instance.wakeLock;
        assertTrue(lock.isHeld());
        stopAnalytics();
        shadowOf(CM_Service.getHandler().getLooper()).idle();
        assertFalse(lock.isHeld());
        // the request is finished, so it holds the network no more
        assertNull(ReflectionHelpers.getField(request, "worker"));
        Engine.stop(service);
        // the registry keeps its requests for good; later tests' starts must not restart this one
        ((Vector<?>) ReflectionHelpers.getStaticField(NetRequestRegistry.class, "requests")).remove(request);
    }
}
