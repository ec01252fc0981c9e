package com.lanrerex.app.customui;

/**
 * Callbacks for an ad's load success, load failure and closing.
 */
public interface AdListener2
{
   void onAdLoaded();
   void onAdFailed(); 
   void onAdClosed();
}
