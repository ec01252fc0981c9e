package com.cysario.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.AdServerStandIn;

/** The mediated banner: ad config from the server, a network that fails, rollover to the next. */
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
}
