package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * One ad network behind an AdView: requests its ad for a placement and hands back the view that shows it.
 */
public abstract class BaseAdProxy {
	private final Context mContext;
	final AdPlacement mAdPlacement;
	final AdView mAdViewParent;
	SoftReference<Activity> activityRef;
	boolean mInterstitialRequested;

	public BaseAdProxy(Activity activity, AdPlacement placement) {
		this(activity, placement, null);
		activityRef = new SoftReference<Activity>(activity);
	}

	public BaseAdProxy(Context context, AdPlacement placement, AdView publicView) {
		mContext = context;
		mAdPlacement = placement;
		mAdViewParent = publicView;
	}

	protected abstract String TAG();

	public Context getContext() { return mContext; }

	public int getHeight() {
		View v = getProxiedView();
		return v != null ? v.getHeight() : 0;
	}

	public boolean isFullScreen() { return false; }

	public boolean isInterstitialRequested() { return mInterstitialRequested; }

	public void pause() {}

	public void resume() {}

	protected void logTargetParams(HashMap targets) {
		if (targets != null && AdLog.getInstance().isLoggable(android.util.Log.DEBUG))
			for (Object key : targets.keySet()) AdLog.debug(TAG(), "target " + key + "=" + targets.get(key));
	}

	/** Logs each permission the ad networks need that the app lacks: a usual reason for no fill. */
	protected void logPermissionCheck(Context context) {
		for (String permission : new String[] { android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE })
			if (context.checkCallingOrSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED)
				AdLog.error(TAG(), "missing permission " + permission);
	}

	public void destroy() {}
	public abstract void displayInterstitial(Activity activity);
	public abstract View getProxiedView();
	public abstract void invalidate();
	public abstract boolean isInterstitialReady();
	public abstract void requestAd(HashMap<String, String> targets);
	public abstract void requestInterstitial(Activity activity, HashMap<String, String> targets);
	public abstract void startActivity(Activity activity);
	public abstract void stopActivity(Activity activity);
}
