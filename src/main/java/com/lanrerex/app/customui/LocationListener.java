/*
 * Callback handed a Location; AdBanner.loadAd takes one of these.
 */
package com.lanrerex.app.customui;

import android.location.Location;

public interface LocationListener
{
   void CM_SetLocation(Location loc);
}
