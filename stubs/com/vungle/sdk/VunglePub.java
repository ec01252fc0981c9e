// Stand-in for the Vungle video ad SDK (com.vungle.sdk.VunglePub). The ad service is not rebuilt
// and can't be reached, so no video is ever available.
package com.vungle.sdk;

import android.content.Context;

public final class VunglePub {
	/** The SDK's event callbacks; the project's listener implements none of them. */
	public interface EventListener {
	}

	static String appId;
	static EventListener listener;
	static boolean backButtonEnabled = true;
	static boolean paused;

	public static void init(Context context, String id) { appId = id; }

	public static boolean isVideoAvailable() { return false; }

	public static void setEventListener(EventListener l) { listener = l; }

	public static void setBackButtonEnabled(boolean enabled) { backButtonEnabled = enabled; }

	public static void displayAdvert() {
	}

	public static void onPause() { paused = true; }

	public static void onResume() { paused = false; }
}
