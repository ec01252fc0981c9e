package com.cysario.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.admarvel.android.ads.AdMarvelView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.ads.AdServerStandIn;

/**
 * The mediated banner: ad config from the server, a network that fails, rollover to the next; a
 * click opens the ad's address in the library's browser screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewRotationTest {
	private AdServerStandIn server;
	private final StringBuilder events = new StringBuilder();

	@Before
	public void startServer() throws Exception {
		server = new AdServerStandIn();
		System.setProperty("adlib.server", server.url());
	}

	@After
	public void stopServer() {
		System.clearProperty("adlib.server");
		server.stop();
	}

	private AdView newAdView(Activity activity) {
		AdView view = new AdView(activity);
		activity.setContentView(view);
		view.setListener(new AdView.AdViewListener() {
			public boolean onAdClicked(AdView v, String adSource) { return false; }
			public void onAdReceived(AdView v) { events.append("received;"); }
			public void onAdRequestFailed(AdView v, int errCode, String errMsg) { events.append("failed ").append(errCode).append(';'); }
			public void onAdRequested(AdView v) { events.append("requested;"); }
			public void onSetTargetParams(AdView v, HashMap targetParams) {}
		});
		return view;
	}

	/** Idles the main looper, where the library's threads post their results, until done holds. */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void failingNetworkRollsOverToTheNextPlacement() throws Exception {
		server.addPlacement("dfp-banner", "dfp", "77", "dfp-site", "psm-banner");
		server.addPlacement("psm-banner", "psm", "78", "psm-site", null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView view = newAdView(activity);

		AdView.setProductInfo(activity, "testapp");
		view.resume();
		final AdView shown = view;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shown.mProxy instanceof ProxyPsmAdServer && shadowOf((WebView) shown.mProxy.getProxiedView()).getLastLoadData() != null;
			}
		});

		List<String> requests = server.requests();
		assertEquals("GET /sdk2/testapp-v2.xml", requests.get(0));
		assertTrue(requests.get(1), requests.get(1).startsWith("POST /AdRequest {ola_id:\"testapp\""));
		assertTrue(requests.get(1), requests.get(1).contains("placement:\"psm-banner\", pubid:\"78\", siteid:\"psm-site\""));

		WebView ad = (WebView) ((ProxyPsmAdServer) view.mProxy).getProxiedView();
		assertTrue(shadowOf(ad).getLastLoadData().data.contains("Ad for placement psm-banner, site psm-site"));
		// The host's web view renders nothing; the page load it would finish is reported here.
		shadowOf(ad).getWebViewClient().onPageFinished(ad, null);
		assertEquals(ad, view.getChildAt(0));
		assertEquals("requested;requested;received;", events.toString());
	}

	@Test
	public void lastNetworkFailingReportsTheFailure() throws Exception {
		server.addPlacement("smaato-banner", "smaato", "1", "2", null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView view = newAdView(activity);

		view.setPlacementId("smaato-banner");
		AdView.setProductInfo(activity, "otherapp");
		view.resume();
		await(new Callable<Boolean>() {
			public Boolean call() { return events.indexOf("failed") >= 0; }
		});

		assertEquals(1, server.requests().size());
		assertEquals("requested;failed 1;", events.toString());
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void clickedAdOpensItsAddressInTheAdBrowser() throws Exception {
		server.addPlacement("admarvel-banner", "admarvel", "5", "6", null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AdView view = newAdView(activity);
		view.setPlacementId("admarvel-banner");
		AdView.setProductInfo(activity, "clickapp");
		view.resume();
		await(() -> view.mProxy instanceof ProxyAdMarvelView);

		// the user's touch on the banner, then the AdMarvel view's click callback
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ProxyAdMarvelView proxy = (ProxyAdMarvelView) view.mProxy;
		AdMarvelView.AdMarvelViewListener listener = ReflectionHelpers.getField(proxy, "mAdListener");
		listener.onClickAd(proxy.mAdView, "http://ads.example/landing");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AdActivity browser = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = browser.webview;
		ShadowWebView page = shadowOf(web);
		assertEquals("http://ads.example/landing", page.getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());

		// the loads the host's web view would report: the first page, then a link followed from it
		WebViewClient client = page.getWebViewClient();
		page.pushEntryToHistory("http://ads.example/landing");
		client.onPageStarted(web, "http://ads.example/landing", null);
		page.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, browser.load_progress.getProgress());
		assertEquals(View.VISIBLE, browser.navaction_stop.getVisibility());
		client.onPageFinished(web, "http://ads.example/landing");
		assertEquals(View.GONE, browser.load_progress.getVisibility());
		assertFalse(browser.navaction_back.isEnabled());
		page.pushEntryToHistory("http://ads.example/next");
		client.onPageStarted(web, "http://ads.example/next", null);
		client.onPageFinished(web, "http://ads.example/next");
		assertTrue(browser.navaction_back.isEnabled());
		assertEquals(View.VISIBLE, browser.navaction_refresh.getVisibility());

		browser.navaction_back.performClick();
		assertEquals(1, page.getGoBackInvocations());
		browser.navaction_refresh.performClick();
		assertEquals(1, page.getReloadInvocations());
	}
}
