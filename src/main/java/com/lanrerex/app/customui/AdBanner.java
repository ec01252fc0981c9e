/*
 * Contract for an ad banner: load with a LocationListener, set an AdListener2 callback, set
 * visibility, and follow lifecycle calls.
 */
package com.lanrerex.app.customui;

public interface AdBanner
{
   void loadAd(LocationListener listener);
   void setAdListener(AdListener2 listener);
   void setVisibility(int viz);

   void onStop();

   void onStart();

   void pause();

   void resume();

   void destroy();
}
