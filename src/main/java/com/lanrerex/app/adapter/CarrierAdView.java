/*
 * A banner view built on PsmAdView that also receives its own ad notifications. The constructor
 * configures the manager from PsmAdManager.getInstance: production mode, a log level chosen by
 * Config.releaseBuild, and refresh interval 30. It then lays the view out and picks an ad space id
 * from the carrier name, the hosting screen and VnoteManager's ad show state. setAdListener stores
 * the AdListener2 and registers this view, after which the callbacks forward events to it; destroy
 * hides the view and clears that registration.
 */
package com.lanrerex.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrerex.app.customui.AdListener2;
import com.lanrerex.app.customui.LocationListener;
import com.lanrerex.app.customui.AdBanner;
import com.lanrerex.app.vnotes.CM_VnoteInbox;
import com.lanrerex.app.vnotes.CM_VnotePlaybackForm;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.build.Config;
import com.lanrerex.integration.logging.Logger;
import com.galvilor.advertising.IPsmAd;
import com.galvilor.advertising.IPsmNotificiation;
import com.galvilor.advertising.PsmAdManager;
import com.galvilor.advertising.PsmAdView;

public final class CarrierAdView extends PsmAdView
  implements AdBanner, IPsmNotificiation
{
  /**
   * Static, so every construction rewrites it for all instances.
   */
  public static String logLevel = "NONE";
  AdListener2 adListener;

  public CarrierAdView(Activity activity)
  {
    super(activity);
    Logger.logInfo(6, "Creating CM_AmobeeAdView instance");
    PsmAdManager adManager = PsmAdManager.getInstance();
    adManager.setProductionMode(true);
    if (Config.releaseBuild)
      logLevel = "NONE";
    else
      logLevel = "DEBUG";
    adManager.setLogLevel(logLevel);
    adManager.setRefreshInterval(30);
    // Fills the parent's width, wraps the content's height and centers horizontally; these rules
    // take effect inside a RelativeLayout parent.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    setLayoutParams(layoutParams);
    setVisibility(View.VISIBLE);
    // With a null activity no ad space id is set, though the layout and manager settings above
    // still apply.
    if (activity != null)
    {
      VnoteManager.getInstance();
      int adShowState = VnoteManager.getAdShowState();
      String carrierName = VnoteManager.getCarrierName();
      // A null or empty carrier name leaves the ad space id unset.
      if (!TextUtils.isEmpty(carrierName))
      {
        // Lowercasing makes the prefix tests case-insensitive, e.g. "ABC Mobile" becomes "abc
        // mobile" before the startsWith checks.
        carrierName = carrierName.toLowerCase();
        // Ad space ids depend on the carrier, the screen and whether the ad is shown on top (1) or bottom (2)
        if (carrierName.startsWith("sprint"))
        {
          // Only inbox and playback screens get an id; any other activity type, or a state other
          // than 1 or 2, leaves it unset.
          if ((activity instanceof CM_VnoteInbox))
          {
            if (adShowState == 1)
              setAdSpaceId(MainCarrierAdSpace.INBOX_ADSPACE_TOP_ID.toString());
            else if (adShowState == 2)
              setAdSpaceId(MainCarrierAdSpace.INBOX_ADSPACE_BOTTOM_ID.toString());
          }
          else if ((activity instanceof CM_VnotePlaybackForm))
          {
            if (adShowState == 1)
              setAdSpaceId(MainCarrierAdSpace.PLAYBACK_ADSPACE_TOP_ID.toString());
            else if (adShowState == 2)
              setAdSpaceId(MainCarrierAdSpace.PLAYBACK_ADSPACE_BOTTOM_ID.toString());
          }
        }
        else if (carrierName.startsWith("boost"))
        {
          // This branch and the next use exactly the same ids as the first carrier branch.
          if ((activity instanceof CM_VnoteInbox))
          {
            if (adShowState == 1)
              setAdSpaceId(MainCarrierAdSpace.INBOX_ADSPACE_TOP_ID.toString());
            else if (adShowState == 2)
              setAdSpaceId(MainCarrierAdSpace.INBOX_ADSPACE_BOTTOM_ID.toString());
          }
          else if ((activity instanceof CM_VnotePlaybackForm))
          {
            if (adShowState == 1)
              setAdSpaceId(MainCarrierAdSpace.PLAYBACK_ADSPACE_TOP_ID.toString());
            else if (adShowState == 2)
              setAdSpaceId(MainCarrierAdSpace.PLAYBACK_ADSPACE_BOTTOM_ID.toString());
          }
        }
        else if (carrierName.startsWith("virgin"))
        {
          if ((activity instanceof CM_VnoteInbox))
          {
            if (adShowState == 1)
              setAdSpaceId(MainCarrierAdSpace.INBOX_ADSPACE_TOP_ID.toString());
            else if (adShowState == 2)
              setAdSpaceId(MainCarrierAdSpace.INBOX_ADSPACE_BOTTOM_ID.toString());
          }
          else if ((activity instanceof CM_VnotePlaybackForm))
          {
            if (adShowState == 1)
              setAdSpaceId(MainCarrierAdSpace.PLAYBACK_ADSPACE_TOP_ID.toString());
            else if (adShowState == 2)
              setAdSpaceId(MainCarrierAdSpace.PLAYBACK_ADSPACE_BOTTOM_ID.toString());
          }
        }
        else
        {
          // Unmatched carriers are only logged; no ad space id is set.
          Logger.logInfo(6, "No matching carrier");
        }
      }
    }
  }

  @Override
  public final void destroy()
  {
    // Passing null to setNotification undoes the registration made by setAdListener.
    setVisibility(View.GONE);
    setNotification(null);
  }

  @Override
  public final void loadAd(LocationListener request)
  {
    // A null request leaves visibility unchanged; making the view visible is the method's only
    // effect.
    if (request != null)
      setVisibility(View.VISIBLE);
  }

  @Override
  public final boolean onClick(IPsmAd ad, String message)
  {
    // A click is logged and forwarded to the listener's onAdLoaded; with no listener set nothing
    // happens, and false is returned either way.
    if (this.adListener != null)
    {
      Logger.logInfo(6, "Amobee Ad Click", message);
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
      // An error is logged with its message and reported through onAdClosed.
      Logger.logInfo(6, "Amobee Ad failedToReceive", message);
      AdListener2 listener = this.adListener;
      new PsmAdListener(ad);
      PsmAdListener.toErrorCode(message);
      listener.onAdClosed();
    }
  }

  @Override
  public final void onImpression(IPsmAd ad)
  {
    if (this.adListener != null)
    {
      Logger.logInfo(6, "Amobee AdShow");
      AdListener2 listener = this.adListener;
      new PsmAdListener(ad);
      // An impression is reported through onAdFailed.
      listener.onAdFailed();
    }
  }

  @Override
  public final void onRequest(IPsmAd ad)
  {
    Logger.logInfo(6, "Amobee Adrequest");
  }

  /**
   * The start, stop, pause and resume hooks do nothing in this view.
   */
  @Override
  public final void onStart()
  {
  }

  @Override
  public final void onStop()
  {
  }

  @Override
  public final void pause()
  {
  }

  @Override
  public final void resume()
  {
  }

  @Override
  public final void setAdContent(String content)
  {
    // Null or empty content goes to the base unchanged and leaves visibility alone; any other
    // content makes the view visible first.
    if (!TextUtils.isEmpty(content))
    {
      setVisibility(View.VISIBLE);
      // Content with neither "align=" nor "center" is wrapped for zero margin and centering, e.g.
      // "<img src=a.png>" becomes "<body style='margin:0px'><p align=center><img
      // src=a.png></p></body>"; content containing "center" anywhere passes as is.
      if ((!content.contains("align=")) && (!content.contains("center")))
        content = "<body style='margin:0px'><p align=center>" + content + "</p></body>";
    }
    super.setAdContent(content);
  }

  @Override
  public final void setAdListener(AdListener2 listener)
  {
    this.adListener = listener;
    // Registering this view is what routes the callbacks above to the new listener; a null
    // listener still registers, and the callbacks then do nothing.
    setNotification(this);
  }
}
