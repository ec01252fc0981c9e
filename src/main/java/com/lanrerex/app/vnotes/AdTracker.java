/*
 * Keeps one shared ad provider and reports ad events to AnalyticsManager. Until setAdProvider is
 * called, createAdRequest and getAdView return null. trackAdEvent reads the ad show state and the
 * last location, then matches the event type string to exactly one analytics call.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.os.Bundle;

import com.lanrerex.app.customui.AdBanner;
import com.lanrerex.app.customui.DialogFactory;
import com.lanrerex.app.customui.LocationListener;
import com.dallenia.analytics.AnalyticsManager;

public final class AdTracker
{
    /**
     * Static and shared by every caller; while it is null the two getters return null instead of
     * asking a provider.
     */
    static DialogFactory adProvider = null;

    public static LocationListener createAdRequest()
    {
        return adProvider != null ? adProvider.getLocationListener() : null;
    }

    public static AdBanner getAdView(Activity form)
    {
        return adProvider != null ? adProvider.getAdBanner(form) : null;
    }

    public static void setAdProvider(DialogFactory provider)
    {
        adProvider = provider;
    }

    public static void trackAdEvent(String type, Long startTime, Long endTime, String featureName, String result)
    {
        int adState = VnoteManager.getInstance().getAdShowState();
        Bundle locationBundle = VnoteUtils.getLocationBundle();
        // Coordinates stay 0 when no location bundle exists, so the event is still reported.
        double latitude = 0, longitude = 0;

        if (locationBundle != null)
        {
            latitude = locationBundle.getDouble("latitude");
            longitude = locationBundle.getDouble("longitude");
        }

        // type must not be null; a string that matches none of the four values reports nothing.
        if (type.equals("ad-request"))
        {
            AnalyticsManager.trackAdRequest(startTime, endTime, featureName, result, adState, latitude, longitude);
        }
        else if (type.equals("ad-show"))
        {
            AnalyticsManager.trackAdShow(startTime, endTime, featureName, result, adState, latitude, longitude);
        }
        else if (type.equals("ad-click"))
        {
            AnalyticsManager.trackAdClick(startTime, endTime, featureName, result, adState, latitude, longitude);
        }
        else if (type.equals("ad-feature"))
        {
            int adsFlag = VnoteManager.getAdShowState();
            AnalyticsManager.trackFeature(startTime, endTime, adsFlag, featureName, result, adState, latitude, longitude);
        }
    }
}
