/*
 * Forwards ad events to an AdListener2 with the same mapping as CarrierAdView: click goes to
 * onAdLoaded, error to onAdClosed and impression to onAdFailed, while requests are ignored. The
 * constructor stores only the ad. adListener is package-visible and assigned nowhere in this
 * class, so events do nothing until package code sets it.
 */
package com.lanrerex.app.adapter;

import com.lanrerex.app.customui.AdListener2;
import com.lanrerex.util.StringUtil;
import com.galvilor.advertising.IPsmAd;
import com.galvilor.advertising.IPsmNotificiation;

public final class PsmAdListener
  implements IPsmNotificiation
{
  AdListener2 adListener;
  IPsmAd ad;

  public PsmAdListener(IPsmAd ad)
  {
    this.ad = ad;
  }

  /**
   * A message that StringUtil.isBlank rejects yields 0 and any other yields 3; e.g. "timeout"
   * gives 3.
   */
  public static int toErrorCode(String message)
  {
    if (!StringUtil.isBlank(message))
      return 3;
    return 0;
  }

  @Override
  public final boolean onClick(IPsmAd ad, String message)
  {
    if (this.adListener != null)
    {
      AdListener2 listener = this.adListener;
      new PsmAdListener(ad);
      listener.onAdLoaded();
    }
    return false;
  }

  @Override
  public final void onError(IPsmAd ad, String message)
  {
    if (this.adListener != null)
    {
      AdListener2 listener = this.adListener;
      new PsmAdListener(ad);
      toErrorCode(message);
      listener.onAdClosed();
    }
  }

  @Override
  public final void onImpression(IPsmAd ad)
  {
    if (this.adListener != null)
    {
      AdListener2 listener = this.adListener;
      new PsmAdListener(ad);
      listener.onAdFailed();
    }
  }

  @Override
  public final void onRequest(IPsmAd ad)
  {
  }
}
