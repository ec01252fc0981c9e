package com.cysario.adlib;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.security.MessageDigest;

/**
 * Screen, device and view helpers for the ad views.
 */
final class DensityUtil {
	static int dpToPx(double dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
	}

	static int getScreenWidth() { return Resources.getSystem().getDisplayMetrics().widthPixels; }

	static int getScreenHeight() { return Resources.getSystem().getDisplayMetrics().heightPixels; }

	static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	static String getDidSha1(Context context) { return sha1(getDeviceId(context)); }

	static String getDpidSha1(Context context) { return sha1(getDeviceId(context).toLowerCase()); }

	private static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** Age in years from "NN", or -1 when it is not a number. */
	static int parseAge(String age) {
		try {
			return Integer.parseInt(age.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** Slides the view up out of sight; the listener ends the collapse. */
	static void collapseUp(View view, Animation.AnimationListener listener) { collapse(view, -view.getHeight(), listener); }

	/** Slides the view down out of sight; the listener ends the collapse. */
	static void collapseDown(View view, Animation.AnimationListener listener) { collapse(view, view.getHeight(), listener); }

	private static void collapse(View view, int toY, Animation.AnimationListener listener) {
		Animation a = new TranslateAnimation(0, 0, 0, toY);
		a.setDuration(300);
		a.setAnimationListener(listener);
		view.startAnimation(a);
	}

	static void hide(View view) { view.setVisibility(View.GONE); }

	/** Shows the view, fading it in after the delay in ms. */
	static void delayedAction(View view, long delay) {
		Animation a = new AlphaAnimation(0, 1);
		a.setDuration(300);
		a.setStartOffset(delay);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(a);
	}

	/** Fades the view out and hides it (GONE); the listener, when given, hears the fade end. */
	static void hideView(View view, Animation.AnimationListener listener) {
		Animation a = new AlphaAnimation(1, 0);
		a.setDuration(300);
		a.setAnimationListener(listener);
		view.startAnimation(a);
		view.setVisibility(View.GONE);
	}
}
