package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * One ad placement of the ad config: the network that serves it, its publisher and site ids, and
 * the placement to roll over to when its network fails.
 */
public final class AdPlacement {
	/** The library's own callbacks of an interstitial request. */
	interface InterstitialListener {
		void onInterstitialReady(AdPlacement placement);
		void onInterstitialRequestFailed(AdPlacement placement, int errCode, String errMsg);
	}

	/** The app's callback: the requested interstitial can be displayed. */
	public interface InterstitialReceivedListener {
		void onInterstitialReceived();
	}

	final String id;
	final String network;
	final String pubid;
	final String siteid;
	final String rolloverId;
	String reset;
	long pauseDuration;
	String noJoyText;
	boolean clickRedirect;
	long pausedUntil;
	long timestamp;
	WeakReference<Context> contextRef = new WeakReference<Context>(null);
	BaseAdProxy adproxy;
	InterstitialListener mListener;
	InterstitialReceivedListener mUserListener;
	Handler mHandler;
	final Runnable mReadyRunnable = new InterstitialReadyChecker(this);
	int runnableCount;

	AdPlacement(String id, String network, String pubid, String siteid, String rolloverId) {
		this.id = id;
		this.network = network;
		this.pubid = pubid;
		this.siteid = siteid;
		this.rolloverId = rolloverId;
	}

	public String getID() { return id; }
	public String getPubid() { return pubid; }
	public String getSiteid() { return siteid; }
	public String getRolloverId() { return rolloverId; }
	public String getReset() { return reset; }
	public long getPauseDuration() { return pauseDuration; }
	public boolean doClickRedirect() { return clickRedirect; }
	public boolean areStringsDefined() { return noJoyText != null; }

	public boolean ispaused() { return System.currentTimeMillis() < pausedUntil; }

	public boolean ispaused_until(Context context) { return ispaused(); }

	public void setTimestamp(long time) { timestamp = time; }

	/** Ends a pause: the placement serves again from the given time. */
	public void reset(Context context, long time) {
		pausedUntil = 0;
		timestamp = time;
	}

	public void onCloseAd(Context context) {
		if (pauseDuration > 0) pausedUntil = System.currentTimeMillis() + pauseDuration;
	}

	public void onInterstitialClosed(Context context, HashMap<String, ?> extra) {
		sendBroadcast(context, "com.cysario.adlib.interstitial.closed", extra);
	}

	/**
	 * Requests an interstitial from this placement's network and polls, once a second, until it is
	 * ready (the listener hears of it) or the request runs out.
	 */
	public void requestInterstitial(Activity activity, InterstitialReceivedListener listener) {
		contextRef = new WeakReference<Context>(activity);
		mUserListener = listener;
		if (network.equals("dfp")) adproxy = new ProxyDfpAdView(activity, this);
		else if (network.equals("smaato")) adproxy = new ProxySmaatoBannerView(activity, this);
		else if (network.equals("admarvel")) adproxy = new ProxyAdMarvelView(activity, this);
		else if (network.equals("adcolony")) adproxy = new ProxyAdColony(activity, this);
		else if (network.equals("vungle")) adproxy = new ProxyVunglePub(activity, this);
		else adproxy = null;
		if (adproxy == null) {
			if (mListener != null) mListener.onInterstitialRequestFailed(this, 10015, "unsupported network " + network);
			return;
		}
		if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
		runnableCount = 0;
		adproxy.requestInterstitial(activity, AppPrefs.getParams(activity, network));
		mHandler.postDelayed(mReadyRunnable, 1000);
	}

	/** Shows the interstitial when its network has it ready. */
	public void displayInterstitial(Activity activity) {
		if (adproxy != null && adproxy.isInterstitialReady()) adproxy.displayInterstitial(activity);
	}

	public void showNoJoyToast(Context context) {
		new Handler(Looper.getMainLooper()).post(new ToastRunnable(this, context, noJoyText));
	}

	/** Broadcasts an ad event of this placement, with the placement id and any extras. */
	public void sendBroadcast(Context context, String action, HashMap<String, ?> extra) {
		if (context == null) return;
		contextRef = new WeakReference<Context>(context);
		Intent intent = new Intent(action);
		intent.putExtra("placement", id);
		intent.putExtra("network", network);
		if (extra != null) for (String key : extra.keySet()) intent.putExtra(key, (java.io.Serializable) extra.get(key));
		context.sendBroadcast(intent);
	}
}
