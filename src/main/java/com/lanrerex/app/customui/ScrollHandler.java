/*
 * Message handler that runs a SmoothScroller's animation. Message 0 advances one step toward
 * targetX; message 1 reports that the scroll is done. Each step moves by the remaining distance
 * scaled by 50 over the remaining time, subtracts 50 from remaining, and reposts itself 50 ms
 * later. It ends with finishScroll when time runs out or the next position would reach or pass the
 * target. Message 1 calls the listener only if the view actually sits at targetX; otherwise
 * finishScroll snaps it there and posts 1 again.
 */
package com.lanrerex.app.customui;

import android.os.Handler;
import android.os.Message;

import com.lanrerex.integration.logging.Logger;

final class ScrollHandler extends Handler
{
   final SmoothScroller owner;

   ScrollHandler(SmoothScroller owner)
   {
      this.owner = owner;
   }

   @Override
   public final void handleMessage(Message msg)
   {
      switch (msg.what)
      {
         case 0:
            SmoothScroller scroller = this.owner;
            int current = scroller.scrollView.getScrollX();
            int delta = scroller.targetX - current;
            // Under 50 ms left means no full step remains, so the view snaps to the target.
            if (scroller.remaining < 50)
            {
               scroller.finishScroll();
            }
            else
            {
               // The step is linear in time: scrolling 0 to 300 with 200 left gives dx 75 and newX
               // 75, then 75 more at 150 left and at 100 left, and finally a step landing on 300
               // with 0 left, which finishes.
               int dx = delta * 50 / scroller.remaining;
               int newX = current + dx;
               scroller.remaining -= 50;
               // The step is drawn and the next one scheduled only while time remains and newX is
               // strictly short of the target in the direction of travel; otherwise finishScroll
               // places the view exactly.
               if ((scroller.remaining > 0) && (((dx <= 0) || (newX < scroller.targetX))
                     && ((dx >= 0) || (newX > scroller.targetX))))
               {
                  scroller.scrollView.scrollTo(newX, scroller.startY);
                  scroller.handler.sendEmptyMessageDelayed(0, 50);
               }
               else
               {
                  scroller.finishScroll();
               }
            }
            break;
         case 1:
            // The position is checked again because the view can move, or be kept from reaching
            // targetX, between the snap and this message.
            if (this.owner.targetX == this.owner.scrollView.getScrollX())
            {
               scroller = this.owner;
               if (scroller.listener != null)
               {
                  Logger.logDebug(6, "onScrollDone direction="
                        + scroller.direction + " x=" + scroller.targetX);
                  scroller.listener.onScrollDone(scroller.direction,
                        scroller.smooth);
               }
            }
            else
            {
               this.owner.finishScroll();
            }
            break;
      }
   }
}
