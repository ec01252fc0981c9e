/*
 * LocationListener whose CM_SetLocation ignores the location; AdViewFactory returns it when the
 * reflective request can't be created.
 */
package com.lanrerex.app.adapter;

import android.location.Location;

import com.lanrerex.app.customui.LocationListener;

public final class NullAdRequest
  implements LocationListener
{
  @Override
  public final void CM_SetLocation(Location location)
  {
  }
}
