package com.lanrerex.integration.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigStore;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.upgrade.UpgradeServerStandIn;

/** The upgrade job against the upgrade-server stand-in: version check, then download. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {
    private UpgradeServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new UpgradeServerStandIn();
        // a screen's check that got no network (no service running) stays in progress
        ReflectionHelpers.setStaticField(UpgradeManager.class, "inProgress", false);
        ConfigStore.getInstance().setString(1284, 0, server.url());
        ConfigStore.getInstance().setString(0, 0, "9135550100");
        ConfigStore.getInstance().setString(18, 0, "A0000012345678");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String version(int bump) {
        int[] v = CM_App.getVersionCodes();
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < v.length; i++)
            label.append(i == 0 ? "" : ".").append(i == v.length - 1 ? v[i] + bump : v[i]);
        return label.toString();
    }

    private static final class Result implements ResultListener {
        final CountDownLatch done = new CountDownLatch(1);
        UpgradeInfo info;
        int reason;

        @Override
        public void onResult(UpgradeInfo pInfo, int pErr) {
            info = pInfo;
            reason = pErr;
            done.countDown();
        }
    }

    // Runs one check as the settings screen does; the network-up event is the connectivity layer's.
    private static UpgradeInfo check() throws InterruptedException {
        Result result = new Result();
        UpgradeManager manager = UpgradeManager.getInstance();
        assertEquals(0, manager.checkForUpdate(result, false, false));
        manager.downloader.onStarted(0);
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(0, result.reason);
        return result.info;
    }

    @Test
    public void newerVersionIsOfferedEqualIsNotMandatedForces() throws Exception {
        server.publish(version(0), null, "", new byte[0]);
        UpgradeInfo info = check();
        assertEquals(version(0), info.versionLabel);
        assertFalse(info.upgradeAvailable);
        assertTrue(server.requests().get(0).matches("/(eng|prod)/[^/]*/[^/]*/4\\.0/version\\.xml"));

        server.publish(version(1), null, "fixes", new byte[0]);
        info = check();
        assertTrue(info.upgradeAvailable);
        assertEquals(0, info.mandated);
        assertEquals("Version " + version(1) + " is available.", UpgradeManager.getDownloadUrl());
        assertEquals("fixes", ConfigStore.getInstance().getString(1291, 0, ""));

        server.publish(version(2), version(1), "", new byte[0]);
        info = check();
        assertTrue(info.upgradeAvailable);
        assertEquals(1, info.mandated);
        assertNotNull(UpgradeManager.getUpdateVersion());
    }

    private static final class Fetch implements FetchListener {
        final CountDownLatch done = new CountDownLatch(1);
        UpgradeFetcher fetcher;
        String json;
        boolean stored;

        @Override
        public void onReady() {
        }

        @Override
        public void onFinished(ResponseStream rs, int errCode) {
            try {
                if (json == null)
                    json = rs.readString();
                else
                    stored = rs.downloadToFile("cm-android.apk", fetcher);
            } catch (Exception e) {
                json = "";
            }
            done.countDown();
        }
    }

    @Test
    public void downloadLandsWhereTheInstallerReadsIt() throws Exception {
        byte[] apk = "new package".getBytes("UTF-8");
        server.publish(version(1), null, "", apk);
        Fetch step = new Fetch();
        new UpgradeFetcher(UpgradeManager.getUpgradeJsonUrl(), step).run();
        String url = UpgradeManager.parseUrlFromJson(step.json);
        assertTrue(url, url.startsWith(server.url()));

        step = new Fetch();
        step.json = "";
        step.fetcher = new UpgradeFetcher(url, step);
        step.fetcher.run();
        assertTrue(step.stored);
        assertArrayEquals(apk, Files.readAllBytes(new File(UpgradeManager.getApkPath()).toPath()));
    }
}
