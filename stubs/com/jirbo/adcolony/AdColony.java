// Stand-in for the AdColony video ad SDK (com.jirbo.adcolony.AdColony); the ad service is not
// rebuilt. It keeps the configured ids and whether the app is paused.
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {
	static String appVersion;
	static String appId;
	static String[] zoneIds;
	static boolean paused = true;

	public static void configure(Activity activity, String version, String id, String[] zones) {
		appVersion = version;
		appId = id;
		zoneIds = zones;
	}

	public static void pause() { paused = true; }

	public static void resume(Activity activity) { paused = false; }
}
