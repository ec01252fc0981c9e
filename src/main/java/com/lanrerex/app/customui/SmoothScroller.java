/*
 * Scrolls a CM_HorizontalScrollView to a target x over a 200 ms budget in 50 ms steps, driven by
 * ScrollHandler messages. startScroll records the target, direction, current y and time budget,
 * then posts the first step. finishScroll snaps to the target and posts the completion message
 * that reaches the ScrollListener. The package-private fields are the state ScrollHandler reads
 * and updates.
 */
package com.lanrerex.app.customui;

import android.os.Handler;

import com.lanrerex.integration.logging.Logger;

public final class SmoothScroller
{
   /**
    * A Handler created with no Looper runs its messages on the thread that built this object.
    */
   Handler handler;

   CM_HorizontalScrollView scrollView;
   int targetX;
   int startY;

   int direction;
   /**
    * Milliseconds left in the scroll; ScrollHandler takes 50 off per step.
    */
   int remaining;
   boolean smooth;

   ScrollListener listener;

   public SmoothScroller(CM_HorizontalScrollView view)
   {
      handler = new ScrollHandler(this);
      this.scrollView = view;
   }

   final void finishScroll()
   {
      // Pending steps are removed first so none can move the view after it snaps to the target.
      cancelScroll();
      if (scrollView != null)
      {
         scrollView.scrollTo(targetX, startY);
      }
      handler.sendEmptyMessage(1);
   }

   public final void cancelScroll()
   {
      handler.removeMessages(0);
      handler.removeMessages(1);
   }

   public final void startScroll(int x, int direction, boolean smooth)
   {
      if (scrollView == null)
      {
         Logger.logError(6, "No scroll view set in CM_Scroller",
               new Object[0]);
         return;
      }
      else
      {
         cancelScroll();
         // The starting y is kept so every step and the final snap leave the vertical position
         // unchanged.
         startY = scrollView.getScrollY();
         this.direction = direction;
         targetX = x;
         remaining = 200;
         this.smooth = smooth;
      }
      // When the view is already at the target, the scroll finishes at once, and the listener is
      // still notified.
      if ((targetX - scrollView.getScrollX() == 0) || (0 == remaining))
      {
         finishScroll();
         return;
      }
      handler.sendEmptyMessageDelayed(0, 50);
   }

   public final void setScrollListener(ScrollListener listener)
   {
      this.listener = listener;
   }
}
