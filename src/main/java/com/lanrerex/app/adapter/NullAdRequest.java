package com.lanrerex.app.adapter;

import android.location.Location;

import com.lanrerex.app.customui.CustomAdRequest;

public final class NullAdRequest
  implements CustomAdRequest
{
  @Override
  public final void CM_SetLocation(Location location)
  {
  }
}
