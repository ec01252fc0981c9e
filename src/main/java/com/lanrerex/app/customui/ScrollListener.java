/*
 * Callback told when a SmoothScroller scroll ends, with the direction and smooth values given to
 * startScroll.
 */
package com.lanrerex.app.customui;

public interface ScrollListener
{
   void onScrollDone(int direction, boolean smooth);
}
