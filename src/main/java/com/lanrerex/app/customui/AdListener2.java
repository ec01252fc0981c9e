package com.lanrerex.app.customui;

/**
 * Callbacks from a banner to its screen. As the screens (CM_VnoteInbox, CM_VnotePlaybackForm) and
 * every banner use them, despite the names: onAdLoaded is the user's click on the ad, onAdFailed
 * is an ad received and shown, and onAdClosed is a failed ad request.
 */
public interface AdListener2
{
   void onAdLoaded();
   void onAdFailed(); 
   void onAdClosed();
}
