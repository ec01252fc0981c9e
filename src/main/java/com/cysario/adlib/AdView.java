package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mediated banner: shows the ad of its placement through that placement's network proxy, rolls
 * over to the placement's rollover when the network fails, and rotates to a new ad every minute.
 */
public class AdView extends FrameLayout {
	/** Callbacks of an AdView's request cycle. */
	public interface AdViewListener {
		boolean onAdClicked(AdView view, String adSource);
		void onAdReceived(AdView view);
		void onAdRequestFailed(AdView view, int errCode, String errMsg);
		void onAdRequested(AdView view);
		void onSetTargetParams(AdView view, HashMap targetParams);
	}

	static final long ROTATE_INTERVAL = 60000;
	private static final ArrayList<AdView> views = new ArrayList<AdView>();
	private static int count = 0;

	boolean isPaused = true;
	boolean isClosed = false;
	AdPlacement mAdPlacement;
	BaseAdProxy mProxy;
	private AdViewListener mListener;
	private String mPlacementId;
	private boolean mTouched;
	int mSeparatorColor;
	private final String mTag = "AdView-" + (++count);
	private final RotateAdTask mRotateTask = new RotateAdTask(this);
	private final PlacementsAvailableReceiver mReceiver = new PlacementsAvailableReceiver(this);

	public AdView(Context context) {
		super(context);
		IntentFilter filter = new IntentFilter("com.cysario.adlib.ACTION_PLACMENTS_AVAILABLE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else context.registerReceiver(mReceiver, filter);
		synchronized (views) { views.add(this); }
	}

	public static void enableDiagnostics() { AdLog.getInstance().setLogLevel(android.util.Log.DEBUG); }

	/** Names the app to the library, turns ads on and loads the app's ad config. */
	public static void setProductInfo(Context context, String productName) {
		AppPrefs.setString(context, "ads-product-name", productName);
		AppPrefs.setBoolean(context, "ads_enabled", true);
		new ConfigLoader(context.getApplicationContext(), productName);
	}

	public static void startActivity(Activity activity) {
		for (AdView v : snapshot()) if (v.mProxy != null && v.getContext() == activity) v.mProxy.startActivity(activity);
	}

	public static void stopActivity(Activity activity) {
		for (AdView v : snapshot()) if (v.mProxy != null && v.getContext() == activity) v.mProxy.stopActivity(activity);
	}

	private static ArrayList<AdView> snapshot() {
		synchronized (views) { return new ArrayList<AdView>(views); }
	}

	String TAG() { return mTag; }

	public void setListener(AdViewListener listener) { mListener = listener; }

	public void setPlacementId(String placementId) { mPlacementId = placementId; }

	public void setLineSeparatorColor(int color) { mSeparatorColor = color; }

	boolean isFixedHeight() { return getLayoutParams() != null && getLayoutParams().height > 0; }

	boolean isAdAtTop() {
		View parent = (View) getParent();
		return parent == null || getTop() < parent.getHeight() / 2;
	}

	public void pause() {
		isPaused = true;
		removeCallbacks(mRotateTask);
		if (mProxy != null) mProxy.pause();
	}

	/** Starts the request cycle again; the first ad is requested at once. */
	public void resume() {
		isPaused = false;
		if (mProxy != null) mProxy.resume();
		removeCallbacks(mRotateTask);
		post(mRotateTask);
	}

	public void destroy() {
		pause();
		if (mProxy != null) mProxy.destroy();
		mProxy = null;
		try { getContext().unregisterReceiver(mReceiver); } catch (IllegalArgumentException e) { AdLog.logException(e); }
		synchronized (views) { views.remove(this); }
	}

	/**
	 * Requests an ad: a fresh request starts at the view's placement (the config's first when none
	 * is set), a rollover goes on to the current placement's rollover placement.
	 */
	void requestAd(boolean fresh) {
		AdPlacement placement = fresh ? PlacementManager.getInstance().getPlacement(mPlacementId)
				: (mAdPlacement != null ? PlacementManager.getInstance().getPlacement(mAdPlacement.getRolloverId()) : null);
		if (placement == null) {
			AdLog.debug(TAG(), "no placement to request");
			if (!fresh) requestFailed(10013, "no rollover placement");
			return;
		}
		mAdPlacement = placement;
		if (mProxy != null) mProxy.destroy();
		mProxy = createProxy(placement);
		if (mProxy == null) {
			requestFailed(10015, "unsupported network " + placement.network);
			return;
		}
		HashMap<String, String> targets = new HashMap<String, String>();
		if (mListener != null) {
			mListener.onSetTargetParams(this, targets);
			mListener.onAdRequested(this);
		}
		mProxy.requestAd(targets);
	}

	private BaseAdProxy createProxy(AdPlacement placement) {
		if (placement.network.equals("psm")) return new ProxyPsmAdServer(getContext(), placement, this);
		if (placement.network.equals("vast")) return new ProxyVastTags(getContext(), placement, this);
		if (placement.network.equals("dfp")) return new ProxyDfpAdView(getContext(), placement, this);
		if (placement.network.equals("smaato")) return new ProxySmaatoBannerView(getContext(), placement, this);
		if (placement.network.equals("admarvel")) return new ProxyAdMarvelView(getContext(), placement, this);
		return null;
	}

	void requestNewAd() { requestAd(true); }

	/** The proxy has its ad: show its view and rotate after the interval. */
	void resumeAdView(boolean received) {
		View ad = mProxy != null ? mProxy.getProxiedView() : null;
		if (ad != null && ad.getParent() != this) {
			removeAllViews();
			if (ad.getParent() != null) ((android.view.ViewGroup) ad.getParent()).removeView(ad);
			addView(ad);
		}
		isClosed = false;
		setVisibility(View.VISIBLE);
		if (received && mListener != null) mListener.onAdReceived(this);
		scheduleRotation();
	}

	/** No network of the chain had an ad: report it and try again after the interval. */
	void requestFailed(int errCode, String errMsg) {
		if (mListener != null) mListener.onAdRequestFailed(this, errCode, errMsg);
		scheduleRotation();
	}

	private void scheduleRotation() {
		removeCallbacks(mRotateTask);
		if (!isPaused) postDelayed(mRotateTask, ROTATE_INTERVAL);
	}

	boolean onAdViewClicked(String url) {
		return mListener != null && mListener.onAdClicked(this, url);
	}

	boolean wasTouched() { return mTouched; }

	void resetTouch() { mTouched = false; }

	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		mTouched = true;
		return super.onInterceptTouchEvent(ev);
	}

	void sendBroadcast(String action, String reason) {
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("reason", reason);
		if (mAdPlacement != null) mAdPlacement.sendBroadcast(getContext(), action, extra);
	}
}
