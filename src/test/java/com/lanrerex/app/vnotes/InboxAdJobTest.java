package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallenia.analytics.AnalyticsManager;
import com.dallenia.app.ads.SM_CysaRioAdView;
import com.galvilor.advertising.PsmAdManager;
import com.lanrerex.app.adapter.CarrierAdView;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.vtt.VttPlan;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ads.AdServerStandIn;

/** The inbox's banner: shown on a trial plan, loaded from the ad server, none while ads are off. */
@RunWith(RobolectricTestRunner.class)
public class InboxAdJobTest {
    private AdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn();
        server.addPlacement("psm-banner", "psm", "78", "psm-site", null);
        System.setProperty("adlib.server", server.url());
        // the voice-to-text engine announces the plans: a free trial among them
        VttPlan trial = new VttPlan();
        trial.planCode = 11;
        trial.planType = 0;
        Vector<VttPlan> plans = new Vector<VttPlan>();
        plans.add(trial);
        VnoteManager.getInstance().accept(127, 0, 0, plans);
    }

    @After
    public void tearDown() {
        System.clearProperty("adlib.server");
        server.stop();
        SubscriptionManager.clearPlans();
        SubscriptionManager.clearProducts();
        ConfigStore.getInstance().setString(16384, 0, "", false);
        ConfigStore.getInstance().setString(17, 0, "", false);
        AnalyticsManager.setAdsEnabled(true);
        ReflectionHelpers.setStaticField(CM_App.class, "started", false);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView ad(SM_CysaRioAdView banner) {
        Object proxy = ReflectionHelpers.getField(banner, "mProxy");
        return proxy == null ? null : (WebView) ReflectionHelpers.callInstanceMethod(proxy, "getProxiedView");
    }

    @Test
    public void inboxShowsTheBannerTheAdServerSends() throws Exception {
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        ViewGroup container = (ViewGroup) inbox.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        final SM_CysaRioAdView banner = (SM_CysaRioAdView) container.getChildAt(0);
        await(() -> ad(banner) != null && shadowOf(ad(banner)).getLastLoadData() != null);

        WebView ad = ad(banner);
        assertTrue(shadowOf(ad).getLastLoadData().data.contains("Ad for placement psm-banner, site psm-site"));
        assertTrue(server.requests().get(1).startsWith("POST /AdRequest"));
        // the page load the host's web view would finish puts the ad in the banner, shown
        shadowOf(ad).getWebViewClient().onPageFinished(ad, null);
        assertEquals(ad, banner.getChildAt(0));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void theBannersAdPageIsNotGivenTheLocation() throws Exception {
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        final SM_CysaRioAdView banner = (SM_CysaRioAdView) ((ViewGroup) inbox.findViewById(R.id.adContainer)).getChildAt(0);
        await(() -> ad(banner) != null);
        // the ad page's script asks for the device's position
        final boolean[] allowed = { true };
        shadowOf(ad(banner)).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.url(),
            (origin, allow, retain) -> allowed[0] = allow || retain);
        assertFalse(allowed[0]);
    }

    @Test
    public void adsTurnedOffRequestNoAd() throws Exception {
        // the user's ad opt-out (config 16384 "1"), applied by the app's start check
        ConfigStore.getInstance().setString(16384, 0, "1", false);
        AnalyticsManager.setAdsEnabled(true);
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, inbox.findViewById(R.id.adContainer).getVisibility());
        assertTrue(server.requests().isEmpty());
    }

    /** A build without the CysaRio library: its ad view can't be made. */
    @Implements(SM_CysaRioAdView.class)
    public static class NoCysaRioView {
        @Implementation
        protected void __constructor__(android.app.Activity a) {
            throw new IllegalStateException("no CysaRio library");
        }
    }

    @Test
    @Config(shadows = NoCysaRioView.class, instrumentedPackages = "com.dallenia.app.ads")
    public void withoutTheMediatedViewTheInboxShowsTheCarrierBanner() throws Exception {
        PsmAdManager.getInstance().setServerURL(server.url() + "/ad");
        ActivityController<CM_VnoteInbox> controller = Robolectric.buildActivity(CM_VnoteInbox.class).setup();
        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.adContainer);
        final CarrierAdView banner = (CarrierAdView) container.getChildAt(0);
        await(() -> shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Ad for"));

        assertTrue(server.requests().get(0).startsWith("GET /ad?n=" + banner.getAdSpaceId() + "&"));
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Ad for ad space " + banner.getAdSpaceId()));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // a refresh right after one waits for the code's interval
        assertEquals(30, banner.getRefreshInterval());
        assertTrue(banner.shouldRefresh());
        assertFalse(banner.shouldRefresh());

        // the bridge's mraid.expand() and then mraid.close() from the expanded state
        WebViewClient client = shadowOf(banner).getWebViewClient();
        client.shouldOverrideUrlLoading(banner, "psm://EXPAND?url=&width=&height=&useCustom=false");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.shouldOverrideUrlLoading(banner, "psm://CLOSE");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSame(container, banner.getParent());
        controller.pause().stop().destroy();
    }

    @Test
    @Config(shadows = NoCysaRioView.class, instrumentedPackages = "com.dallenia.app.ads")
    public void theCarrierBannerRequestsItsCarriersAdSpace() throws Exception {
        // the brand the reseller check stores (config 17), and display ads on, as the privacy screen sets them
        ConfigStore.getInstance().setString(17, 0, "sprint", false);
        VnoteManager.setDisplayAds(RuntimeEnvironment.getApplication(), true);
        PsmAdManager.getInstance().setServerURL(server.url() + "/ad");
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        await(() -> !server.requests().isEmpty());

        assertEquals("INBOX_ADSPACE_TOP_ID", ((CarrierAdView) ((ViewGroup) inbox.findViewById(R.id.adContainer)).getChildAt(0)).getAdSpaceId());
        assertTrue(server.requests().get(0).startsWith("GET /ad?n=INBOX_ADSPACE_TOP_ID&"));
    }
}
