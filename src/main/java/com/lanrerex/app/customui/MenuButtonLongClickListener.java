/*
 * Long-press handler for a CM_MenuImageButton that shows the button's label as a short toast. It
 * reads the button's position on screen and the window's visible frame. It puts the toast near the
 * top, right-aligned to the button's center, when the button's vertical midpoint lies within the
 * frame height, and otherwise at the bottom center. Below Ice Cream Sandwich it shows nothing.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

final class MenuButtonLongClickListener implements View.OnLongClickListener
{
   final CM_MenuImageButton button;
   
    MenuButtonLongClickListener(CM_MenuImageButton b)
   {
      this.button = b;
   }

   @Override
   public final boolean onLongClick(View v)
   {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)    // VERSION_CODES.ICE_CREAM_SANDWICH
      {
         int[] screenPos = new int[2]; // origin is device display
         Rect displayFrame = new Rect();
         
         this.button.getLocationOnScreen(screenPos);
         this.button.getWindowVisibleDisplayFrame(displayFrame);
         
         final Context context = this.button.getContext();
         final int width = this.button.getWidth();
         final int height = this.button.getHeight();
         // midy is the button's vertical center in screen pixels; for example, top 100 plus half
         // of height 48 gives 124.
         final int midy = screenPos[1] + height / 2;
         // With RIGHT gravity the x offset counts from the screen's right edge. A 96 px button at
         // x 900 on a 1080 px screen gives 1080 - 900 - 48 = 132, which puts the toast's right
         // edge at x 948, the button's center.
         int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
         
         Toast cheatSheet = Toast.makeText(context, this.button.label, Toast.LENGTH_SHORT);
         if (midy < displayFrame.height())
         {
            // Place the toast just below the button, right-aligned to its center
            cheatSheet.setGravity(
               Gravity.TOP|Gravity.RIGHT,
               screenWidth - screenPos[0] - width / 2,
               height + (int)(7.5F * this.button.getResources().getDisplayMetrics().density));
         } 
         else
         {
            // Fall back to bottom-center of the screen
            cheatSheet.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, height);
         }
         cheatSheet.show();
      }

      // Returning true consumes the long press on every API level, so no ordinary click follows
      // it.
      return true;
   }
}
