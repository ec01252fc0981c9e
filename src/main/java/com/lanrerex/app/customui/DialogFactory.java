package com.lanrerex.app.customui;

import android.app.Activity;

/**
 * Ad provider handed to AdTracker.setAdProvider: makes the ad request and the ad view a screen shows.
 */
public abstract class DialogFactory
{
   public abstract LocationListener getLocationListener();

   public abstract AdBanner getAdBanner(Activity form);
}
