package com.cysario.adlib;

import android.content.Context;

import java.util.HashMap;

/**
 * Records an ad event (request, click, clktoact) of a placement with its targeting or click url.
 */
final class AdEventTracker {
	static void trackEvent(Context context, AdPlacement placement, String event, HashMap targets, String url) {
		String line = "event=" + event + " placement=" + (placement != null ? placement.getID() : null)
				+ (targets != null ? " targets=" + targets : "") + (url != null ? " url=" + url : "");
		AdLog.info("AdEventTracker", line);
	}

	static void track(Context context, AdPlacement placement, String event, HashMap targets, String url) {
		trackEvent(context, placement, event, targets, url);
	}
}
